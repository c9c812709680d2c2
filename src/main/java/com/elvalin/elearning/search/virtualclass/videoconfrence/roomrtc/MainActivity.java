package com.elvalin.elearning.search.virtualclass.videoconfrence.roomrtc;

import android.graphics.Paint;
import android.graphics.Path;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ReciveInforDraw;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the ROOM-type whiteboard kept between BoardActivity openings, and the open CTBoardActivity
 * of a ROOM class. Only these statics are used.
 */
public class MainActivity {
    public static List<Paint> myPaintListsBoard = new ArrayList<>();
    public static List<Path> myPathListsBoard = new ArrayList<>();
    public static int myHistoryPointerBoard = 0;
    public static ReciveInforDraw reciveInforDraw;

    public static List<Paint> getMyPaintListsBoard() {
        return myPaintListsBoard;
    }

    public static List<Path> getMyPathListsBoard() {
        return myPathListsBoard;
    }

    public static int getMyHistoryPointerBoard() {
        return myHistoryPointerBoard;
    }
}
