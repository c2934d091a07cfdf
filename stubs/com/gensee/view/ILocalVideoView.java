// Stand-in for the Gensee live SDK's camera preview (com.gensee.view.ILocalVideoView).
package com.gensee.view;

public interface ILocalVideoView {
    void setOrientation(int orientation);
}
