// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.scoreboard;

public class Score {
    private int score;

    public void setScore(int score) {
        this.score = score;
    }
}
