/*
 * Stand-in for LitePal (org.litepal), which no registry reached here serves. It opens the SQLite
 * database that assets/litepal.xml names (dbname, version, the mapped classes) and creates one
 * table per mapped class: the class's simple name in lower case, an autoincrement id and a
 * lower-case column per stored field (see DataSupport).
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    /**
     * Takes the application's context; the database is opened again on the next getDatabase.
     */
    public static synchronized void initialize(Context context) {
        sContext = context;
        sDatabase = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null || !sDatabase.isOpen()) {
            String dbName = null;
            int version = 1;
            final List<String> classes = new ArrayList<>();
            try (InputStream in = sContext.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        dbName = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(parser.getName())) {
                        classes.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml cannot be read", e);
            }
            SQLiteOpenHelper helper = new SQLiteOpenHelper(sContext, dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onUpgrade(db, 0, 0);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (String name : classes) {
                        try {
                            db.execSQL(DataSupport.createTableSql(Class.forName(name)));
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            };
            sDatabase = helper.getWritableDatabase();
        }
        return sDatabase;
    }
}
