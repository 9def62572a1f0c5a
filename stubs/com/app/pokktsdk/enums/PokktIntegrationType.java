// Stand-in for the Pokkt SDK's integration types: only video is used.
package com.app.pokktsdk.enums;

public enum PokktIntegrationType
{
	INTEGRATION_TYPE_VIDEO_ONLY,
}
