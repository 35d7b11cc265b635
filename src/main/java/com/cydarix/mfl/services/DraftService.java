/*
 * Reads a league's draft results feed from the dynamic MyFantasyLeague endpoint with a pull
 * parser. getDraftResults turns every draftPick element into a DraftRecord and joins each made
 * pick to a Player looked up through PlayerRepository. isItOwnersTurn walks the same feed to the
 * first pick with no player and reports whether that slot belongs to the given franchise, along
 * with its 1-based position. Both methods need a non-null league, because they read its id to
 * build the URL.
 */
package com.cydarix.mfl.services;

import android.content.Context;

import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.DraftRecord;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DraftService extends BaseService {
    /**
     * Records come back in feed order and include picks not yet made, which carry no player id or
     * Player.
     */
    public List<DraftRecord> getDraftResults(Context context, League league) {
        try {
            List<DraftRecord> draftRecords = new ArrayList<DraftRecord>();

            // get player data
            PlayerRepository playerRepository = new PlayerRepository(context);

            // fetch the league's draft results
            XmlPullParser draftResultsParser = super.makeApiCallXml(league, String.format("%s/%s_LEAGUE_draft_results.xml", super.getDynamicBaseUrl(league), league.getId()));

            // Only START_TAG events named draftPick are acted on; every other event just advances
            // the parser until END_DOCUMENT.
            int event = draftResultsParser.getEventType();
            DraftRecord draftRecord;
            while (event != XmlPullParser.END_DOCUMENT){
                if (event == XmlPullParser.START_TAG){
                    String currentTag = draftResultsParser.getName();
                    if (currentTag.compareTo("draftPick") == 0){
                        draftRecord = new DraftRecord();
                        draftRecord.setRound(draftResultsParser.getAttributeValue(null, "round"));
                        draftRecord.setPick(draftResultsParser.getAttributeValue(null, "pick"));
                        draftRecord.setFranchiseId(draftResultsParser.getAttributeValue(null, "franchise"));
                        // Timestamp is copied only when the attribute is present; otherwise
                        // setTimestamp is never called for this record.
                        if (draftResultsParser.getAttributeValue(null, "timestamp") != null) {
                            draftRecord.setTimestamp(draftResultsParser.getAttributeValue(null, "timestamp"));
                        }
                        if (draftResultsParser.getAttributeValue(null, "player") != null){
                            draftRecord.setPlayerId(draftResultsParser.getAttributeValue(null, "player"));
                            // One repository lookup per made pick, and whatever getPlayer returns
                            // is stored on the record as is.
                            Player player = playerRepository.getPlayer(draftRecord.getPlayerId());
                            draftRecord.setPlayer(player);
                        }

                        draftRecords.add(draftRecord);
                    }
                }

                event = draftResultsParser.next();
            }

            return draftRecords;

        } catch (Exception ex) {
            // Any failure, from the network call, the parser or the repository, is wrapped in a
            // RuntimeException, so callers see one unchecked type.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns {Boolean, Integer}: index 0 says whether it is this franchise's turn, and index 1
     * counts the draftPick elements read up to and including the first open one. Example: picks 1
     * to 3 have players and pick 4 has none; if pick 4's franchise equals franchiseId the result
     * is {TRUE, 4}, otherwise {FALSE, 4}. With every pick made the result is {FALSE, total picks},
     * and a FileNotFoundException gives null.
     */
    public Object[] isItOwnersTurn(String firstActionType, League league, String franchiseId) {
        try {
            Object[] toReturn = new Object[2];
            toReturn[0] = Boolean.FALSE;
            XmlPullParser draftResultsParser = super.makeApiCallXml(league, String.format("%s/%s_LEAGUE_draft_results.xml", super.getDynamicBaseUrl(league), league.getId()));

            int event = draftResultsParser.getEventType();
            int pick = 0;
            while (event != XmlPullParser.END_DOCUMENT){
                if (event == XmlPullParser.START_TAG){
                    String currentTag = draftResultsParser.getName();
                    if (currentTag.compareTo("draftPick") == 0) {
                        pick++;
                        if (draftResultsParser.getAttributeValue(null, "player") == null) {
                            // Round and pick are compared as the zero-padded strings "01", so this
                            // branch applies only when the very first slot is still open; then any
                            // first action other than "DraftPick" returns {FALSE, 1} without
                            // checking the franchise.
                            if (draftResultsParser.getAttributeValue(null, "round").equals("01") &&
                                    draftResultsParser.getAttributeValue(null, "pick").equals("01")) {
                                if (!firstActionType.equals("DraftPick")) {
                                    toReturn[0] = Boolean.FALSE;
                                    toReturn[1] = pick;
                                    return toReturn;
                                }
                            }

                            // Only the first open slot is examined, because the method returns
                            // from this branch either way.
                            if (draftResultsParser.getAttributeValue(null, "franchise").equals(franchiseId)) {
                                toReturn[0] = Boolean.TRUE;
                                toReturn[1] = pick;
                                return toReturn;
                            }
                            else {
                                toReturn[0] = Boolean.FALSE;
                                toReturn[1] =  pick;
                                return toReturn;
                            }
                        }
                    }
                }

                event = draftResultsParser.next();
            }

            toReturn[0] = Boolean.FALSE;
            toReturn[1] = pick;
            return toReturn;

        } catch(FileNotFoundException e) {
            // no draft results available
            return null;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
