/*
 * Holds one tariff detail row: a type number, two text lines and a BigDecimal price, exposed
 * through getters only.
 */
package com.lanvifen.app.core.model;

import java.math.BigDecimal;

public class TariffDetails {

    private int type;

    private String line1;

    private String line2;

    private BigDecimal price;

    public int getType() {
        return type;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
