/*
 * Shares one reference-counted SQLite connection: getInstance lazily creates the singleton and its
 * DatabaseManager, and each openDatabase call must be paired with exactly one closeDatabase call.
 */
package com.cydarix.mfl.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper {

  public static DatabaseHelper instance;
  public static DatabaseManager databaseManager;
  public SQLiteDatabase database;
  public AtomicInteger openCount = new AtomicInteger();

  public static synchronized DatabaseHelper getInstance(Context context) {
    // check if the instance is not initialized
    if (instance == null) {
      instance = new DatabaseHelper();
      databaseManager = new DatabaseManager(context);
    }
    return instance;
  }

  public synchronized SQLiteDatabase openDatabase() {

    // Only the count's step from 0 to 1 opens the database; while the count stays above zero,
    // callers get the same handle, so two nested opens need two closes.
    if (openCount.incrementAndGet() == 1)
    {
      database = databaseManager.getWritableDatabase(); // opens the database
      // connection
    }
    return database;
  }

  public synchronized void closeDatabase() {

    if (openCount.decrementAndGet() == 0) {
      // closing connection
      database.close();
    }
  }
}
