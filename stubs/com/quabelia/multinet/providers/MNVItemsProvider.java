/* Stand-in for the MultiNet SDK: virtual items and the transactions that deliver them. */
package com.quabelia.multinet.providers;

public class MNVItemsProvider {
	public static class TransactionVItemInfo {
		public int id;
		public long delta;

		public TransactionVItemInfo(int id, long delta) {
			this.id = id;
			this.delta = delta;
		}
	}

	public static class TransactionInfo {
		public long clientTransactionId;
		public TransactionVItemInfo[] vItems;

		public TransactionInfo(long clientTransactionId, TransactionVItemInfo[] vItems) {
			this.clientTransactionId = clientTransactionId;
			this.vItems = vItems;
		}
	}

	private long lastClientTransactionId;

	public long getNewClientTransactionId() {
		return ++lastClientTransactionId;
	}
}
