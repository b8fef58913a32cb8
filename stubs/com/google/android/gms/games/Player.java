// Stand-in for the games service's player: the signed-in account's player.
package com.google.android.gms.games;

public interface Player {

    String getDisplayName();
}
