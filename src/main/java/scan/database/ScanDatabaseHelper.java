/*
 * Stores scan documents in SQLite, with one File row per document and FILE_DETAILS rows per page,
 * linked by a shared _id and ordered by file_detail_sequence. The loaders run raw queries, copy
 * each page's original and scanned image paths into parallel arrays, and return them in a
 * FileRecord. deleteFile renumbers ids so they stay contiguous after a removal. updateScannedFile
 * swaps a page's scanned path and deletes the replaced image from disk.
 */
package scan.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import scan.model.FileRecord;

import java.io.File;

public class ScanDatabaseHelper extends SQLiteOpenHelper {



    public ScanDatabaseHelper(Context context){
        super(context, "scanapp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){

        // _id is a plain INTEGER with no key constraint, so the schema neither generates nor
        // enforces unique ids; FILE_DETAILS rows carry their File row's _id.
        String File = "CREATE TABLE File (_id INTEGER ," +
                        "file_total INTEGER," +
                        "file_name TEXT," +
                        "file_created_dateTime TEXT ," +
                        "file_active INTEGER DEFAULT 1 , " +
                        "file_synced INTEGER DEFAULT 0 , " +
                        "file_last_modified_date_time TEXT );";

        String File_Details = "CREATE TABLE FILE_DETAILS (_id INTEGER ," +
                        "file_detail_sequence INTEGER," +
                        "file_detail_original_file TEXT," +
                        "file_detail_scanned_file TEXT," +
                        "file_detail_is_tagged TEXT," +
                        "file_detail_tag INTEGER," +
                        "file_detail_tagged_location TEXT," +
                        "file_detail_tagged_rows INTEGER," +
                        "file_detail_tagged_columns INTEGER, " +
                        "file_detail_synced INTEGER DEFAULT 0 , " +
                        "file_detail_last_modified TEXT," +
                        "file_detail_created TEXT," +
                        "file_detail_active INTEGER DEFAULT 0 );";

        db.execSQL(File);
        db.execSQL(File_Details);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }

    /**
     * Returns the pages of document fid, or only the page whose sequence equals scannedNumber when
     * that is 0 or more; -1 means all pages. Only the path arrays are set, so id, fileName and
     * createdDateTime keep 0, null and null.
     */
    public FileRecord loadDetails(int fid,int scannedNumber){
        int i = 0;
        FileRecord mFile = new FileRecord();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectAll = "SELECT * FROM FILE_DETAILS WHERE _id=" + fid + " ORDER BY file_detail_sequence;";
        String selectOne = "SELECT * FROM FILE_DETAILS WHERE _id=" + fid + " AND file_detail_sequence=" + scannedNumber + " ORDER BY file_detail_sequence;";
        String sql = scannedNumber > -1 ? selectOne : selectAll;

        String[] original_file;
        String[] scanned_file;

        Cursor cursor2 = db.rawQuery(sql,null);

        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // both arrays have length 0.
        cursor2.moveToFirst();

        original_file = new String[cursor2.getCount()];
        scanned_file = new String[cursor2.getCount()];

        String[] is_tagged = new String[cursor2.getCount()];
        String[] tagged_location = new String[cursor2.getCount()];

        int[] sequence = new int[cursor2.getCount()];
        int[] tag = new int[cursor2.getCount()];
        int[] tagged_rows = new int[cursor2.getCount()];
        int[] tagged_columns = new int[cursor2.getCount()];

        boolean[] active = new boolean[cursor2.getCount()];


        // i follows cursor order, so index k holds the page with the k-th smallest sequence; the
        // arrays are sized from getCount, so i never runs past them.
        while (!cursor2.isAfterLast()) {

            sequence[i] = cursor2.getInt(cursor2.getColumnIndex("file_detail_sequence"));
            original_file[i] = cursor2.getString(cursor2.getColumnIndex("file_detail_original_file"));
            scanned_file[i] = cursor2.getString(cursor2.getColumnIndex("file_detail_scanned_file"));

            i++;

            cursor2.moveToNext();
        }


        mFile.originalFiles = original_file;
        mFile.scannedFiles = scanned_file;
        cursor2.close();
        return mFile;
    }

    /**
     * Combines the File row for id with all of its pages. If no File row matches, id, fileName and
     * createdDateTime stay 0, null and null, yet pages with that _id are still loaded.
     */
    public FileRecord loadFile(int id){
        int i = 0;
        FileRecord mFile = new FileRecord();
        SQLiteDatabase db = this.getWritableDatabase();

        String[] original_file;
        String[] scanned_file;

        Cursor cursor1 = db.rawQuery("SELECT * FROM File WHERE _id=" + id + ";",null);
        cursor1.moveToFirst();

        if (!cursor1.isAfterLast()) {
            // Each column is checked through getString first, so a NULL column leaves the field at
            // its default instead of overwriting it.
            if (cursor1.getString(cursor1.getColumnIndex("_id")) != null) {
                int fileId = cursor1.getInt(cursor1.getColumnIndex("_id"));
                mFile.id = fileId;
            }
            if (cursor1.getString(cursor1.getColumnIndex("file_name")) != null) {
                String fileName =  cursor1.getString(cursor1.getColumnIndex("file_name"));
                mFile.fileName = fileName;
            }
            if (cursor1.getString(cursor1.getColumnIndex("file_created_dateTime")) != null) {
                String createdDateTime =  cursor1.getString(cursor1.getColumnIndex("file_created_dateTime"));
                mFile.createdDateTime = createdDateTime;
            }
        }
        cursor1.close();

        Cursor cursor2 = db.rawQuery("SELECT * FROM FILE_DETAILS WHERE _id="+id+" ORDER BY file_detail_sequence;",null);

        cursor2.moveToFirst();

        original_file = new String[cursor2.getCount()];
        scanned_file = new String[cursor2.getCount()];

        String[] is_tagged = new String[cursor2.getCount()];
        String[] tagged_location = new String[cursor2.getCount()];

        int[] sequence = new int[cursor2.getCount()];
        int[] tag = new int[cursor2.getCount()];
        int[] tagged_rows = new int[cursor2.getCount()];
        int[] tagged_columns = new int[cursor2.getCount()];

        boolean[] active = new boolean[cursor2.getCount()];


        while (!cursor2.isAfterLast()) {

            sequence[i] = cursor2.getInt(cursor2.getColumnIndex("file_detail_sequence"));
            original_file[i] = cursor2.getString(cursor2.getColumnIndex("file_detail_original_file"));
            scanned_file[i] = cursor2.getString(cursor2.getColumnIndex("file_detail_scanned_file"));

            i++;

            cursor2.moveToNext();
        }
        mFile.originalFiles = original_file;
        mFile.scannedFiles = scanned_file;
        cursor2.close();
        return mFile;
    }

    /**
     * Removes document id and its pages, then shifts every higher id down by one in both tables;
     * with ids 1 to 4, deleting 2 turns 3 into 2 and 4 into 3.
     */
    public void deleteFile(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql2 = "DELETE FROM File WHERE _id=" + id + ";";
        String sql1 = "DELETE FROM FILE_DETAILS WHERE _id=" + id + ";";
        String update1 = "UPDATE File SET _id=_id-1 WHERE _id>" + id + ";";
        String update2 = "UPDATE FILE_DETAILS SET _id=_id-1 WHERE _id>" + id + ";";
        // The deletes run before the shifts; in the reverse order, row id+1 would first become id
        // and then be deleted along with it.
        db.execSQL(sql2);
        db.execSQL(sql1);
        db.execSQL(update1);
        db.execSQL(update2);
    }

    public FileRecord getFile(int id){
        return loadDetails(id,-1);
    }

    public int countFiles(){
        int temp = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM File";
        Cursor cursor = db.rawQuery(query, null);
        temp = cursor.getCount();
        cursor.close();
        return temp;
    }

    /**
     * Replaces the scanned path of every page whose original path is originalFile. Returns the _id
     * of the first matching row, or -1 when no row matches.
     */
    public int updateScannedFile(String originalFile, String newScanFile){
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM FILE_DETAILS WHERE file_detail_original_file=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(originalFile)});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            String prevScannedFile = cursor.getString(cursor.getColumnIndex("file_detail_scanned_file"));

            //DELETE OLD SCANNED FILE
            if(!prevScannedFile.equals(originalFile)){
                // A scanned path equal to the original path points at the original image, which is
                // left on disk.
                File file = new File(prevScannedFile);
                file.delete();
            }

            // Bound arguments pass the paths as values, so quotes in a path do not change the
            // statement.
            db.execSQL("UPDATE FILE_DETAILS SET file_detail_scanned_file=? WHERE file_detail_original_file=?;",
                    new Object[]{String.valueOf(newScanFile), String.valueOf(originalFile)});
            // The row was read before the update, and the update does not touch _id, so this is
            // still the page's document id.
            int fileId = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return fileId;
        }else{
            cursor.close();
            return -1;
        }
    }




}
