// Stand-in for Umeng social's SocializeEntity: the shared subject, with what was posted to it.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeEntity {

    /** Posts made through this entity, as "TARGET: content". */
    public final List<String> posts = new ArrayList<String>();
}
