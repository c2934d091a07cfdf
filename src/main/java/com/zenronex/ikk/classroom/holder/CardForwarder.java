/*
 * Relays card events from a VoteQueue card listener to one optional CardCallback, renaming each
 * event on the way; submit events are not passed on.
 */
package com.zenronex.ikk.classroom.holder;

import com.gensee.card.Card;

public class CardForwarder implements VoteQueue.CardEventListener {

	/**
	 * Null until setListener is called; each forwarding method checks it, so events arriving
	 * before then are dropped.
	 */
	private CardCallback listener;

	public interface CardCallback {
		public void onCardResult(int type, int total, int[] order, int[] correctOrder);

		public void onCardReceived(final Card card);

		public void onCardHide();
	}

	public void setListener(CardCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onCardEnd2() {
		if (listener != null) {
			listener.onCardHide();
		}
	}

	@Override
	public void onCardPublish2(Card card) {
		if (listener != null) {
			listener.onCardReceived(card);
		}
	}

	@Override
	public void onCardResultPublish2(int type, int total, int[] order, int[] correctOrder) {
		if (listener != null) {
			listener.onCardResult(type, total, order, correctOrder);
		}
	}

	@Override
	public void onCardSubmit2(long limit, int[] order) {

	}

}
