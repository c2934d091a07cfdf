// Stand-in for the Gensee live SDK's on-demand media item (com.gensee.routine.LiveodItem).
package com.gensee.routine;

public class LiveodItem {
    private final String id;
    private final String name;

    public LiveodItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
