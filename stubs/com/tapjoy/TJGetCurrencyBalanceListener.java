// Stand-in for the Tapjoy SDK's balance listener: the currency's name and the balance, or an error.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener
{
	public void onGetCurrencyBalanceResponse(String currencyName, int balance);

	public void onGetCurrencyBalanceResponseFailure(String error);
}
