/*
 * Persists League objects as JSON in the leagues table, with league id, franchise id and franchise
 * auth token copied into their own columns. Reads rebuild League objects from the JSON column
 * only. Each method opens the shared connection through DatabaseHelper and closes it before
 * returning.
 */
package com.cydarix.mfl.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cydarix.mfl.models.League;

import java.util.ArrayList;
import java.util.List;

public class LeagueRepository {

  public Context context;

  public LeagueRepository(Context context) {
    this.context = context;
  }

  public League getLeague(String leagueId) {

    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    Gson gson = new Gson();
    String query = String.format("SELECT json FROM %s WHERE leagueId = ?;", "leagues");
    // String.valueOf turns a null leagueId into the text "null", so a null id is bound as that
    // string.
    Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(leagueId) });

    League league = null;
    cursor.moveToFirst();
    // The key is league plus franchise, so one league id can match several rows, one per
    // franchise; the last row read is returned.
    while (!cursor.isAfterLast()) {
      league = gson.fromJson(cursor.getString(0), League.class);
      cursor.moveToNext();
    }

    cursor.close();
    DatabaseHelper.getInstance(this.context).closeDatabase();

    return league;
  }

  public List<League> getLeagues() {

    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    List<League> leagues = new ArrayList<>();
    Gson gson = new Gson();
    String query = String.format("SELECT json FROM %s;", "leagues");
    Cursor cursor = db.rawQuery(query, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      leagues.add(gson.fromJson(cursor.getString(0), League.class));
      cursor.moveToNext();
    }

    cursor.close();
    DatabaseHelper.getInstance(this.context).closeDatabase();
    return leagues;
  }

  public void removeLeague(League league) {
    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    String whereClause = "leagueId = ? AND franchiseId = ?";
    String[] whereArgs = new String[] { league.getId(), league.getFranchiseId() };
    // Deletes only the row for this exact league and franchise pair; other franchises in the same
    // league stay.
    db.delete("leagues", whereClause, whereArgs);

    DatabaseHelper.getInstance(this.context).closeDatabase();
  }

  public void saveLeague(League league) {

    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    Gson gson = new Gson();
    String json = gson.toJson(league);

    ContentValues cv = new ContentValues();
    cv.put("leagueId", league.getId());
    cv.put("franchiseId", league.getFranchiseId());
    cv.put("franchiseAuthToken", league.getFranchiseAuthToken());
    cv.put("json", json);

    // replace overwrites any row with the same league and franchise key, so saving an existing
    // league updates that row instead of adding a second one.
    db.replace("leagues", null, cv);

    DatabaseHelper.getInstance(this.context).closeDatabase();
  }
}
