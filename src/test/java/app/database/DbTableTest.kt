/*
 * Robolectric tests of DbTable through a Games table of Game rows. Each test starts with the games
 * table dropped, writes rows, and checks what get returns, alone or with QueryBuilder queries.
 * Only @Column fields are stored: Int and Double natively, a ByteArray as a blob and a List as
 * JSON text. A table made before those fields existed still takes new rows with tags.
 */
package app.database

import android.content.Context
import android.database.Cursor
import app.database.aggregate.AvgFunction
import app.database.aggregate.SumFunction
import app.database.clause.EqualsClause
import app.database.clause.HavingClause
import app.database.orm.model.DbItem
import app.database.query.QueryBuilder
import app.database.query.SortOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class Game : DbItem() {
    @Column var team: String? = null
    @Column var goals: Int = 0
    @Column var stake: Double = 0.0
    @Column var logo: ByteArray? = null
    @Column var tags: List<String>? = null
    @Column var rank: Int? = null
    var note: String? = null
}

class Games(context: Context) : DbTable<Game>(context) {
    override fun getTableName() = "games"
    override fun getItemClass() = Game::class.java
}

@RunWith(RobolectricTestRunner::class)
class DbTableTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    // DatabaseHelper is a process singleton, so its database outlives each test; closing drops
    // the cached statements that would still see the dropped table.
    @Before fun dropTable() = DatabaseHelper.getInstance(context).run {
        writableDatabase.execSQL("DROP TABLE IF EXISTS games")
        close()
    }

    private fun game(team: String, goals: Int) = Game().apply { this.team = team; this.goals = goals }

    @Test
    fun insertStoresTypesNativelyOrAsJsonAndGetReadsThemBack() {
        val games = Games(context)
        val item = games.insert(game("Lions", 3).apply {
            stake = 1.5; logo = byteArrayOf(1, 2); tags = listOf("cup"); note = "not kept"
        })
        val back = games.get().single()
        assertEquals(item.get_id(), back.get_id())
        // rank was never set and note has no column, so both read back null.
        assertEquals(listOf("Lions", 3, 1.5, listOf("cup"), null, null),
            listOf(back.team, back.goals, back.stake, back.tags, back.rank, back.note))
        assertArrayEquals(byteArrayOf(1, 2), back.logo)
        games.getCursor(null).use { c: Cursor ->
            c.moveToFirst()
            // The cursor shows how each value was stored: Int as INTEGER, Double as FLOAT,
            // ByteArray as BLOB and the List as TEXT holding JSON.
            val types = listOf("goals", "stake", "logo", "tags").map { c.getType(c.getColumnIndex(it)) }
            assertEquals(listOf(Cursor.FIELD_TYPE_INTEGER, Cursor.FIELD_TYPE_FLOAT,
                Cursor.FIELD_TYPE_BLOB, Cursor.FIELD_TYPE_STRING), types)
            assertEquals("[\"cup\"]", c.getString(c.getColumnIndex("tags")))
        }
    }

    @Test
    fun queryFiltersOrdersLimitsAndDistincts() {
        val games = Games(context)
        listOf(game("A", 1), game("B", 2), game("C", 3), game("B", 4)).forEach { games.insert(it) }
        // Teams B or C match goals 2, 3 and 4, and descending order gives 4, 3, 2; limit(1, 2)
        // then yields 3, 2, so its first argument skips and its second counts.
        val query = QueryBuilder().where(EqualsClause("team", "B")).or(EqualsClause("team", "C"))
            .orderBy("goals", SortOrder.desc).limit(1, 2).build()
        assertEquals(listOf(3, 2), games.get(query).map { it.goals })
        // not drops the B row with 2 goals, leaving the one with 4.
        assertEquals(listOf(4), games.get(QueryBuilder().where(EqualsClause("team", "B")).not(EqualsClause("goals", 2)).build()).map { it.goals })
        // Selecting only the team column with distinct gives A, B and C: three items from four
        // rows.
        val distinct = QueryBuilder().distinct(true).build().apply { columns = arrayOf("team") }
        assertEquals(3, games.get(distinct).size)
    }

    @Test
    fun havingClausesFilterGroupsBySumAndAvg() {
        val games = Games(context)
        listOf(game("A", 1), game("A", 5), game("B", 2), game("C", 4)).forEach { games.insert(it) }
        // Per team, A sums 6 with average 3, B has 2 and 2, and C has 4 and 4. A passes on its
        // sum, C on its average and B on neither, so or joins the two clauses.
        val query = QueryBuilder().groupBy("team")
            .havingClause(HavingClause(SumFunction("goals"), 6)).or(HavingClause(AvgFunction("goals"), 4))
            .orderBy("team", SortOrder.asc).build()
        assertEquals(listOf("A", "C"), games.get(query).map { it.team })
        // The raw having text keeps only A, the one team whose sum exceeds 5.
        assertEquals(listOf("A"), games.get(QueryBuilder().groupBy("team").having("SUM(goals) > 5").build()).map { it.team })
        // where refuses a HavingClause, which the query above takes through havingClause.
        assertThrows(IllegalArgumentException::class.java) {
            QueryBuilder().where(HavingClause(SumFunction("goals"), 6))
        }
    }

    @Test
    fun updateAndUpdateOrInsertWriteByIdOrAdd() {
        val games = Games(context)
        val a = games.insert(game("A", 1))
        a.goals = 7
        // update finds the row by the _id that insert gave a.
        games.update(a)
        // An item without an _id is inserted. The item read back on the next line carries its _id,
        // so renaming it to C updates that row instead of adding a third.
        games.updateOrInsert(game("B", 2))
        games.updateOrInsert(games.get().first { it.team == "B" }.apply { team = "C" })
        assertEquals(listOf("A" to 7, "C" to 2), games.get().map { it.team to it.goals }.sortedBy { it.first })
    }

    @Test
    fun deleteRemovesOneOrSeveralAndClearEmpties() {
        val games = Games(context)
        val items = listOf("A", "B", "C", "D").map { games.insert(game(it, 0)) }
        games.delete(items[0])
        games.delete(items.subList(1, 3))
        assertEquals(listOf("D"), games.get().map { it.team })
        games.clear()
        assertEquals(0, games.get().size)
    }

    @Test
    fun newFieldAddsItsColumnToAnOldTable() {
        DatabaseHelper.getInstance(context).writableDatabase.apply {
            execSQL("CREATE TABLE games (_id INTEGER PRIMARY KEY AUTOINCREMENT, team TEXT)")
            execSQL("INSERT INTO games (team) VALUES (?)", arrayOf("Old"))
        }
        val games = Games(context)
        games.insert(game("New", 2).apply { tags = listOf("x") })
        // The old row has no tags value and reads back null beside the new row's list.
        assertEquals(listOf("New" to listOf("x"), "Old" to null), games.get().map { it.team to it.tags }.sortedBy { it.first })
    }
}
