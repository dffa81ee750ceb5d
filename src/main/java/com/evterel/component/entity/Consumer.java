/*
 * Serializable user record holding an id, phone, name, a recordResourceVo and the token pair.
 */
package com.evterel.component.entity;

import java.io.Serializable;

public class Consumer implements Serializable {

    public int id;
    public RecordResource recordResourceVo;
    public String phone;
    public String token;
    public String refreshToken;
    public String name;
}
