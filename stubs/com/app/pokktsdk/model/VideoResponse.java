// Stand-in for the Pokkt SDK's reward response: handed to the delegate when an incentivised video
// has been watched.
package com.app.pokktsdk.model;

public class VideoResponse
{
}
