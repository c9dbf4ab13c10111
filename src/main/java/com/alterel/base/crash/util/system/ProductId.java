package com.alterel.base.crash.util.system;

/**
 * Product ids as DumpUrlConfig knows them; OU is the overseas (English) product.
 */
public enum ProductId {

	/**
	 * The number in parentheses is the value getId returns.
	 */
	OU(2);

	private final int id;

	ProductId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
