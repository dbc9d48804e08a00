/*
 * Holds eight public string constants whose values all start with intent_key_parking_. The class
 * has no behaviour, so its role is to give callers one shared spelling of each key.
 */
package com.car.record.support.util;

public class Constants {

   public static final String KEY_PARKING_ID = "intent_key_parking_id";
   public static final String KEY_PARKING_RENT_PRICE = "intent_key_parking_rent_price";
   public static final String KEY_PARKING_RENT_TYPE = "intent_key_parking_rent_type";
   public static final String KEY_PARKING_ADDRESS = "intent_key_parking_address";
   public static final String KEY_PARKING_RENT_START_TIME = "intent_key_parking_rent_start_time";
   public static final String KEY_PARKING_RENT_END_TIME = "intent_key_parking_rent_end_time";
   public static final String KEY_PARKING_DETAIL = "intent_key_parking_detail";
   public static final String KEY_PARKING_ORDER_INFO = "intent_key_parking_order_info";

}
