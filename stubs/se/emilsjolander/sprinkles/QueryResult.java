// Stand-in for Sprinkles' QueryResult: a class whose @Column fields a query row fills.
package se.emilsjolander.sprinkles;

public interface QueryResult {
}
