// Stand-in for the Gensee live SDK's document events (com.gensee.callback.IDocCallBack).
package com.gensee.callback;

import com.gensee.pdu.PduDoc;

public interface IDocCallBack {
    void onDocOpened(PduDoc doc);

    void onDocClosed(int docId);

    void onDocGotoPage(int docId, int pageId, int pageCount);
}
