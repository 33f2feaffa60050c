// Stand-in for Amazon GameCircle's feature list.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements
}
