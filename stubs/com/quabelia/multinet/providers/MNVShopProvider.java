/*
 * Stand-in for the MultiNet SDK's billing: a checkout shows the dashboard and answers unpaid,
 * unless a test's own call has made the shop pay for a pack.
 */
package com.quabelia.multinet.providers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MNVShopProvider {
	private static final int ERROR_NOT_PAID = -1;

	public interface IEventHandler {
		void showDashboard();

		void hideDashboard();

		void onCheckoutVShopPackSuccess(CheckoutVShopPackSuccessInfo info);

		void onCheckoutVShopPackFail(CheckoutVShopPackFailInfo info);

		class CheckoutVShopPackSuccessInfo {
			private final MNVItemsProvider.TransactionInfo transaction;

			public CheckoutVShopPackSuccessInfo(MNVItemsProvider.TransactionInfo transaction) {
				this.transaction = transaction;
			}

			public MNVItemsProvider.TransactionInfo getTransaction() {
				return transaction;
			}
		}

		class CheckoutVShopPackFailInfo {
			private final int errorCode;
			private final String errorMessage;

			public CheckoutVShopPackFailInfo(int errorCode, String errorMessage) {
				this.errorCode = errorCode;
				this.errorMessage = errorMessage;
			}

			public int getErrorCode() {
				return errorCode;
			}

			public String getErrorMessage() {
				return errorMessage;
			}
		}
	}

	public static abstract class EventHandlerAbstract implements IEventHandler {
		public void showDashboard() {
		}

		public void hideDashboard() {
		}

		public void onCheckoutVShopPackSuccess(CheckoutVShopPackSuccessInfo info) {
		}

		public void onCheckoutVShopPackFail(CheckoutVShopPackFailInfo info) {
		}
	}

	private final List<IEventHandler> handlers = new ArrayList<IEventHandler>();
	private final Map<Integer, MNVItemsProvider.TransactionVItemInfo[]> paidPacks =
			new HashMap<Integer, MNVItemsProvider.TransactionVItemInfo[]>();

	public void addEventHandler(IEventHandler handler) {
		handlers.add(handler);
	}

	/** For tests only: the shop pays for this pack and delivers these items. */
	public void payPack(int packId, MNVItemsProvider.TransactionVItemInfo... items) {
		paidPacks.put(packId, items);
	}

	public void execCheckoutVShopPacks(int[] packIds, int[] packCounts, long clientTransactionId) {
		Log.i("MultiNet", "checkout of packs " + Arrays.toString(packIds) + " x "
				+ Arrays.toString(packCounts) + ", transaction " + clientTransactionId);
		for (IEventHandler handler : handlers)
			handler.showDashboard();
		List<MNVItemsProvider.TransactionVItemInfo> items =
				new ArrayList<MNVItemsProvider.TransactionVItemInfo>();
		boolean paid = true;
		for (int packId : packIds) {
			MNVItemsProvider.TransactionVItemInfo[] packItems = paidPacks.get(packId);
			if (packItems == null) {
				paid = false;
				break;
			}
			for (MNVItemsProvider.TransactionVItemInfo item : packItems)
				items.add(item);
		}
		for (IEventHandler handler : handlers) {
			if (paid)
				handler.onCheckoutVShopPackSuccess(new IEventHandler.CheckoutVShopPackSuccessInfo(
						new MNVItemsProvider.TransactionInfo(clientTransactionId,
								items.toArray(new MNVItemsProvider.TransactionVItemInfo[0]))));
			else
				handler.onCheckoutVShopPackFail(new IEventHandler.CheckoutVShopPackFailInfo(
						ERROR_NOT_PAID, "pack " + packIds[0] + " is not paid"));
		}
		for (IEventHandler handler : handlers)
			handler.hideDashboard();
	}
}
