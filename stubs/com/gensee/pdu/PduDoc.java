// Stand-in for the Gensee live SDK's shared document (com.gensee.pdu.PduDoc).
package com.gensee.pdu;

public class PduDoc {
    private int docId;

    public int getDocId() {
        return docId;
    }
}
