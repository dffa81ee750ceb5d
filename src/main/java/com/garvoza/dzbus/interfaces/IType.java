/*
 * Constants HEADER (0) and CONTENT (1) tag list items; getItemType returns one.
 */
package com.garvoza.dzbus.interfaces;

public interface IType {
    int HEADER = 0;
    int CONTENT = 1;

    int getItemType();
}
