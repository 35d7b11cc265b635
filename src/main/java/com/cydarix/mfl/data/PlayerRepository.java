/*
 * Reads and writes player records in the players table, each stored as Gson JSON beside id, name
 * and position columns. Every method opens the shared connection through DatabaseHelper and closes
 * it before returning. Bulk reads and savePlayers run inside one transaction. getPlayers with a
 * roster list fills in stored details on the caller's own Player objects rather than creating new
 * ones.
 */
package com.cydarix.mfl.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerRepository {

  public Context context;

  public PlayerRepository(Context context) {
    this.context = context;
  }

  public boolean hasPlayers() {
    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();
    boolean hasPlayers = false;
    // LIMIT 1 returns at most one row, so the loop sets the flag once or not at all.
    String sql = String.format("SELECT playerId FROM %s LIMIT 1;", "players");
    Cursor cursor = db.rawQuery(sql, null);

    while(cursor.moveToNext()) {
      hasPlayers = true;
    }

    cursor.close();
    DatabaseHelper.getInstance(this.context).closeDatabase();
    return hasPlayers;
  }

  public Player getPlayer(String playerId) {

    // Null or empty ids return null without opening the database.
    if (Helper.isNullOrEmpty(playerId)) {
      return null;
    }

    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    Player player = null;
    Gson gson = new Gson();
    String query = String.format("SELECT json FROM %s WHERE playerId = ?;", "players");
    Cursor cursor = db.rawQuery(query, new String[] { playerId });

    // playerId is the primary key, so at most one row matches; null is returned if none does.
    while(cursor.moveToNext()) {
      player = gson.fromJson(cursor.getString(0), Player.class);
    }

    cursor.close();
    DatabaseHelper.getInstance(this.context).closeDatabase();
    return player;
  }

  /**
   * Mutates and returns the same list. Players with no stored row keep their fields unchanged, and
   * draft statistics such as average pick are not copied.
   */
  public ArrayList<Player> getPlayers(ArrayList<Player> rosterPlayers) {
    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    db.beginTransaction();
    Gson gson = new Gson();

    for (Player rosterPlayer : rosterPlayers) {
      Cursor cursor = db.rawQuery(String.format("SELECT json FROM %s WHERE playerId = ?;", "players"),
              new String[] { String.valueOf(rosterPlayer.getId()) });
      while(cursor.moveToNext()) {
        Player player = gson.fromJson(cursor.getString(0), Player.class);
        rosterPlayer.setTeam(player.getTeam());
        rosterPlayer.setName(player.getName());
        rosterPlayer.setPosition(player.getPosition());
        rosterPlayer.setHeight(player.getHeight());
        rosterPlayer.setWeight(player.getWeight());
        rosterPlayer.setBirthdate(player.getBirthdate());

        rosterPlayer.setDraftPick(player.getDraftPick());
        rosterPlayer.setDraftRound(player.getDraftRound());
        rosterPlayer.setDraftYear(player.getDraftYear());
        rosterPlayer.setCollege(player.getCollege());
      }
      cursor.close();
    }

    db.setTransactionSuccessful();
    db.endTransaction();
    DatabaseHelper.getInstance(this.context).closeDatabase();
    return rosterPlayers;
  }

  /**
   * Returns an empty list when the table has no rows.
   */
  public ArrayList<Player> getPlayers() {
    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    ArrayList<Player> players = new ArrayList<>();
    db.beginTransaction();
    Gson gson = new Gson();
    String query = String.format("SELECT json FROM %s;", "players");
    Cursor cursor = db.rawQuery(query, null);

    while (cursor.moveToNext()) {
      players.add(gson.fromJson(cursor.getString(0), Player.class));
    }
    cursor.close();

    db.setTransactionSuccessful();
    db.endTransaction();
    DatabaseHelper.getInstance(this.context).closeDatabase();
    return players;
  }

  public void removeAll() {
    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();
    // A null where clause deletes every row in the players table.
    db.delete("players", null, null);
    DatabaseHelper.getInstance(this.context).closeDatabase();
  }

  public void removePlayer(Player player) {
    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    String whereClause = "playerId = ?";
    String[] whereArgs = new String[] { player.getId() };
    db.delete("players", whereClause, whereArgs);

    DatabaseHelper.getInstance(this.context).closeDatabase();
  }

  public void savePlayer(Player player) {

    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();

    Gson gson = new Gson();
    String json = gson.toJson(player);

    ContentValues cv = new ContentValues();
    cv.put("playerId", player.getId());
    cv.put("name", player.getName());
    cv.put("position", player.getPosition());
    cv.put("json", json);

    // replace keeps one row per playerId, overwriting any earlier copy of the player.
    db.replace("players", null, cv);

    DatabaseHelper.getInstance(this.context).closeDatabase();
  }

  /**
   * Map keys, not player.getId(), become the playerId column, so callers must key the map by
   * player id, as LoadPlayersTask does.
   */
  public void savePlayers(HashMap<String, Player> playersMap) {
    SQLiteDatabase db = DatabaseHelper.getInstance(this.context).openDatabase();
    // One transaction covers every replace, so the rows are committed together at endTransaction
    // after setTransactionSuccessful.
    db.beginTransaction();

    Gson gson = new Gson();

    for (HashMap.Entry<String, Player> mapEntry : playersMap.entrySet()) {
      String json = gson.toJson(mapEntry.getValue());

      ContentValues cv = new ContentValues();
      cv.put("playerId", mapEntry.getKey());
      cv.put("name", mapEntry.getValue().getName());
      cv.put("position", mapEntry.getValue().getPosition());
      cv.put("json", json);

      db.replace("players", null, cv);
    }

    db.setTransactionSuccessful();
    db.endTransaction();
    DatabaseHelper.getInstance(this.context).closeDatabase();
  }
}
