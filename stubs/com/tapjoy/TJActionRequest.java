// Stand-in for the Tapjoy SDK's action request, handed with purchase and reward requests.
package com.tapjoy;

public interface TJActionRequest
{
}
