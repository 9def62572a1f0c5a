package com.talmezo.common.savegame;

/**
 * The game's side of the cloud save: CloudSaveGame asks it for the state to save, hands it the
 * state it loads, and lets it merge two versions after a conflict.
 */
public interface IPlayerDataAdapter
{
    public byte[] getGameState();

    public void setGameState(byte[] data);

    public byte[] resolveConflict(byte[] original, byte[] conflicting);
}
