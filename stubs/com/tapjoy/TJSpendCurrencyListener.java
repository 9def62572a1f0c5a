// Stand-in for the Tapjoy SDK's spend listener: the currency's name and the balance left, or an
// error.
package com.tapjoy;

public interface TJSpendCurrencyListener
{
	public void onSpendCurrencyResponse(String currencyName, int balance);

	public void onSpendCurrencyResponseFailure(String error);
}
