/* Stand-in for the MultiNet SDK: the game's achievements, none until a test adds some. */
package com.quabelia.multinet.providers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MNAchievementsProvider {
	public static class GameAchievementInfo {
		public int id;
		public String description;

		public GameAchievementInfo(int id, String description) {
			this.id = id;
			this.description = description;
		}
	}

	private final List<GameAchievementInfo> achievements = new ArrayList<GameAchievementInfo>();

	public GameAchievementInfo[] getGameAchievementsList() {
		return achievements.toArray(new GameAchievementInfo[0]);
	}

	/** For tests only: the stand-in lists no achievement of its own. */
	public void addGameAchievement(int id, String description) {
		achievements.add(new GameAchievementInfo(id, description));
	}

	public void unlockPlayerAchievement(int id) {
		Log.i("MultiNet", "unlockPlayerAchievement " + id);
	}
}
