/*
 * Holds a response's status, info and count strings plus a list of districts, each with an adcode,
 * citycode and name.
 */
package com.dorralix.shareorder.bean;

import java.util.ArrayList;

public class CodeResult {

    public String status;
    public String info;
    public String count;
    public ArrayList<Districts> districts;

    public class Districts {
        public String adcode;
        public String citycode;
        public String name;
    }
}
