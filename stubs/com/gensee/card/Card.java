// Stand-in for the Gensee live SDK's answer card (com.gensee.card.Card): a card of a type
// (1: true/false, else choice) with the ids of its items.
package com.gensee.card;

public class Card {
    private int type;
    private int[] itemIds = new int[0];

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getItemIds() {
        return itemIds;
    }

    public void setItemIds(int[] itemIds) {
        this.itemIds = itemIds;
    }
}
