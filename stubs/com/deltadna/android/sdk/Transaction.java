// Stand-in for the deltaDNA SDK's transaction: an event named for its first argument, carrying
// both products.
package com.deltadna.android.sdk;

public class Transaction<T extends Transaction<T>> extends Event<T>
{
    public Transaction(String name, String type, Product productsReceived, Product productsSpent)
    {
        super(name);
        putParam("transactionType", type);
        putParam("productsReceived", productsReceived.json);
        putParam("productsSpent", productsSpent.json);
    }
}
