/*
 * Defines the SQLite schema for Mfl2020.db at version 1. The leagues table is keyed by league and
 * franchise, the players table by player id, and the league_chat table by league and franchise.
 * Each table stores the full record as a JSON string next to a few lookup columns.
 */
package com.cydarix.mfl.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cydarix.mfl.utilities.Constants;

public class DatabaseManager extends SQLiteOpenHelper {

  public static final String LeaguesTable = "leagues";
  public static final String PlayersTable = "players";
  public static final String LeagueChatTable = "league_chat";

  public DatabaseManager(Context context) {
    // The null factory selects the default cursor factory; raising the version above 1 makes
    // SQLiteOpenHelper call onUpgrade on existing databases.
    super(context, "Mfl2020.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The composite primary key allows one row per league and franchise pair, and the
    // repositories' replace calls rely on it to overwrite a row rather than add a duplicate.
    String createLeagueSql = "CREATE TABLE %s (leagueId VARCHAR, franchiseId VARCHAR, franchiseAuthToken VARCHAR, json VARCHAR, PRIMARY KEY(leagueId, franchiseId));";
    String leagueTableSql = String.format(createLeagueSql, LeaguesTable);
    db.execSQL(leagueTableSql);

    String createPlayerSql = "CREATE TABLE %s (playerId VARCHAR PRIMARY KEY, name VARCHAR, position VARCHAR, json VARCHAR);";
    String playerTableSql = String.format(createPlayerSql, PlayersTable);
    db.execSQL(playerTableSql);

    String createIndex1Sql = "CREATE INDEX playersIndex1 ON %s (playerId);";
    String index1Sql = String.format(createIndex1Sql, PlayersTable);
    db.execSQL(index1Sql);

    String createIndex2Sql = "CREATE INDEX playersIndex2 ON %s (name);";
    String index2Sql = String.format(createIndex2Sql, PlayersTable);
    db.execSQL(index2Sql);

    String createIndex3Sql = "CREATE INDEX playersIndex3 ON %s (position);";
    String index3Sql = String.format(createIndex3Sql, PlayersTable);
    db.execSQL(index3Sql);

    String createLeagueChatSql = "CREATE TABLE %s (leagueId VARCHAR, franchiseId VARCHAR, json VARCHAR, PRIMARY KEY(leagueId, franchiseId));";
    String leagueChatSql = String.format(createLeagueChatSql, LeagueChatTable);
    db.execSQL(leagueChatSql);

    String createLeagueIndex1Sql = "CREATE INDEX leagueIndex1 ON %s (leagueId);";
    String leagueIndex1Sql = String.format(createLeagueIndex1Sql, LeagueChatTable);
    db.execSQL(leagueIndex1Sql);

    String createLeagueIndex2Sql = "CREATE INDEX leagueIndex2 ON %s (franchiseId);";
    String leagueIndex2Sql = String.format(createLeagueIndex2Sql, LeagueChatTable);
    db.execSQL(leagueIndex2Sql);
  }

  /**
   * Only logs the old and new version numbers; existing tables and rows are left unchanged.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(Constants.AppName, "Upgrading database from version " + oldVersion + " to "
            + newVersion);
  }
}
