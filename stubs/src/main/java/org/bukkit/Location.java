// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit;

/**
 * The stand-in server has no coordinates, so a location is a place named in words.
 */
public record Location(String place) {
    @Override
    public String toString() {
        return place;
    }
}
