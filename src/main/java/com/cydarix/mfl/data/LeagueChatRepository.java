/*
 * Stores and loads a league's chat items as one JSON array per league and franchise pair in the
 * league_chat table. Each call opens the shared connection through DatabaseHelper and closes it
 * before returning.
 */
package com.cydarix.mfl.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.LeagueChatItem;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class LeagueChatRepository {

  public Context context;

  public LeagueChatRepository(Context context) {
    this.context = context;
  }

  public List<LeagueChatItem> getLeagueChat(League league) {

    // Returns null, not an empty list, when the league or either key is missing; an empty list
    // means no row was stored.
    if (league == null || Helper.isNullOrEmpty(league.getId()) || Helper.isNullOrEmpty(league.getFranchiseId())) {
      return null;
    }

    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    List<LeagueChatItem> leagueChatItems = new ArrayList<>();

    Gson gson = new Gson();
    String query = String.format("SELECT json FROM %s WHERE leagueId = ? AND franchiseId = ?;", "league_chat");
    Cursor cursor = db.rawQuery(query, new String[] { league.getId(), league.getFranchiseId() });

    cursor.moveToFirst();
    // The primary key allows at most one matching row, so the loop assigns once, and that row's
    // JSON array replaces the empty default list.
    while (!cursor.isAfterLast()) {
      leagueChatItems = gson.fromJson(cursor.getString(0), new TypeToken<List<LeagueChatItem>>(){}.getType());
      cursor.moveToNext();
    }

    cursor.close();
    DatabaseHelper.getInstance(this.context).closeDatabase();
    return leagueChatItems;
  }

  public void saveLeagueChat(League league, List<LeagueChatItem> items) {

    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    Gson gson = new Gson();
    String json = gson.toJson(items);

    ContentValues cv = new ContentValues();
    cv.put("leagueId", league.getId());
    cv.put("franchiseId", league.getFranchiseId());
    cv.put("json", json);

    // replace deletes any row with the same league and franchise key and inserts the new one, so
    // saving overwrites the previous chat list.
    db.replace("league_chat", null, cv);

    DatabaseHelper.getInstance(this.context).closeDatabase();
  }
}
