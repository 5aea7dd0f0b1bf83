/*
 * Plain holder for one billing product read from the raw products JSON: its 1-based position,
 * product id, kind, type and price.
 */
package com.cylarel.chatfiction;

public class IProduct
{
    public int index;
    public String id;
    public String kind;
    public String type;
    public double price;

    IProduct(int index, String id, String kind, String type, double price)
    {
        this.index = index;
        this.id = id;
        this.kind = kind;
        this.type = type;
        this.price = price;
    }
}
