// Stand-in for the Pokkt SDK's video delegate: download results and the course of a played video.
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.model.VideoResponse;

public interface VideoCampaignDelegate
{
	public void onDownloadCompleted(float cachedAdDropID);

	public void onDownloadFailed(String errorMessage);

	public void onVideoDisplayed();

	public void onVideoSkipped();

	public void onVideoCompleted();

	public void onVideoGratified(VideoResponse videoResponse);

	public void onVideoClosed(boolean backPress);
}
