package com.zenronex.ikk.classroom.listener;

import com.gensee.callback.IDocCallBack;
import com.gensee.pdu.PduDoc;

/**
 * 文档事件，子类只处理需要的事件
 */
public class DocEventListener implements IDocCallBack {

    @Override
    public void onDocOpened(PduDoc doc) {
    }

    @Override
    public void onDocClosed(int docId) {
    }

    @Override
    public void onDocGotoPage(int docId, int pageId, int pageCount) {
    }
}
