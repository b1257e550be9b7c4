/*
 * Checks level loading under Robolectric against the bundled assets. It covers unlocking and
 * next-level links, a level absent from the assets, and the star thresholds.
 */
package app.crossword

import com.belmelor.android.crossword.core.LevelInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelLoaderTest {

    /**
     * Levels are read from storage and ordered by the category's own comparator before loading.
     */
    private fun sortedInfos(category: String): List<LevelInfo> =
        LevelStorage.loadLevelInfos(category).values.sortedWith(LevelCatalog.LevelInfoComparator(category))

    @Test
    fun onlyThreeUnsolvedLevelsOpenAtATimeAndEachLinksToTheNextOpenOne() {
        val levels = sortedInfos("easy")
        assertEquals(listOf("1", "2", "3", "4", "5"), levels.map { it.file })
        levels[0].setSolvedInCloud(true)

        // With level 1 solved in the cloud and unlocking limited, the solved level plus three
        // unsolved ones open. Four of five are unlocked, and the first unsolved index is 1.
        val result = LevelLoader.loadLevels(levels, false, true)

        assertEquals(listOf(true, true, true, true, false), levels.map { it.unlocked })
        assertEquals(1, result.firstUnSolvedLvl)
        assertSame(levels[1], levels[0].nextLevel)
        assertSame(levels[2], levels[1].nextLevel)

        // With the last flag false, the limit is off and every level opens.
        LevelLoader.loadLevels(sortedInfos("easy"), false, false).data.forEach { assertTrue(it.unlocked) }
    }

    @Test
    fun aLevelMissingFromTheAssetsReadsAsNone() {
        assertNull(LevelStorage.loadAssetLevelData("99", "easy"))
    }

    @Test
    fun starsFollowThePointsPerWord() {
        // With 10 words, 700 points is 70 per word, the lowest score for three stars. 350, or 35
        // per word, is the lowest for two.
        assertEquals(3, LevelLoader.starsForScore(700, 10))
        assertEquals(2, LevelLoader.starsForScore(699, 10))
        assertEquals(2, LevelLoader.starsForScore(350, 10))
        assertEquals(1, LevelLoader.starsForScore(349, 10))
    }
}
