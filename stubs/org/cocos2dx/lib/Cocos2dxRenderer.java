// Stand-in for the Cocos2d-x engine's renderer: it keeps the frame rate the game asks for.
package org.cocos2dx.lib;

public class Cocos2dxRenderer
{
	public static int sTargetFPS = 60;

	public static void setTargetFPS(int fps)
	{
		sTargetFPS = fps;
	}
}
