/*
 * Binds the Articles model to a Realm table named "class_Articles": each instance wraps one row,
 * and every getter and setter reads or writes that row through a static column index. initTable
 * creates the 18-column table with an indexed integer primary key on id, and validateTable checks
 * an existing table against the same layout and then fills the static column indices that the
 * accessors depend on, so validateTable has to run before any accessor is used. Objects enter the
 * table from a JSONObject, from a streaming JsonReader, or from an unmanaged Articles instance,
 * where copyOrUpdate chooses between copy for a new primary key and update for an existing row.
 * equals and hashCode identify a proxy by realm path, table name and row index rather than by
 * field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.solletor.newsmix.realmentitymodals.Articles;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of Articles whose accessors go to the database row instead of Java fields. Instances
 * built inside this class get their inherited realm and row fields assigned directly after
 * construction, as createOrUpdateUsingJsonObject and copyOrUpdate do.
 */
public class ArticlesRealmProxy extends Articles
    implements RealmObjectProxy {

    /**
     * Column positions inside class_Articles, shared by every proxy instance. They keep the Java
     * default of 0 until validateTable assigns them from the actual table, so an accessor called
     * before that would address column 0 whichever field it names.
     */
    private static long INDEX_ID;
    private static long INDEX_CATEGORYID;
    private static long INDEX_PUBLISHERID;
    private static long INDEX_ISFAVOURITE;
    private static long INDEX_ISFROMFAVOURITE;
    private static long INDEX_TITLE;
    private static long INDEX_IMAGE;
    private static long INDEX_SMALLIMAGE;
    private static long INDEX_CATEGORY;
    private static long INDEX_PUBLISHER;
    private static long INDEX_PUBLISHDATE;
    private static long INDEX_PUBLISHERLOGO;
    private static long INDEX_CATEGORYIMAGE;
    private static long INDEX_CONTENT;
    private static long INDEX_BGCOLOR;
    private static long INDEX_RSS;
    private static long INDEX_RSSLINK;
    private static long INDEX_SHARELINK;
    /**
     * Field names in the same order as the columns created in initTable; validateTable looks each
     * one up to build columnIndices.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("categoryId");
        fieldNames.add("publisherId");
        fieldNames.add("isFavourite");
        fieldNames.add("isFromFavourite");
        fieldNames.add("title");
        fieldNames.add("image");
        fieldNames.add("smallImage");
        fieldNames.add("category");
        fieldNames.add("publisher");
        fieldNames.add("publishDate");
        fieldNames.add("publisherLogo");
        fieldNames.add("categoryImage");
        fieldNames.add("content");
        fieldNames.add("bgColor");
        fieldNames.add("rss");
        fieldNames.add("rssLink");
        fieldNames.add("shareLink");
        // Wrapped as unmodifiable so callers of getFieldNames cannot alter the list that
        // validation iterates over.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Maps each field name to its column index; it is null until validateTable runs and is
     * replaced with a new map on every validation.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Every accessor first calls realm.checkIfValid() and only then touches the row, so a failing
     * check surfaces before any read or write. The column is stored as a long and narrowed here: a
     * stored 4294967303 (2^32 + 7) would come back as 7.
     */
    public int getId() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_ID);
    }

    /**
     * Widening to long is lossless, so any int round-trips through setId and getId unchanged.
     * Changing id on a managed row changes the primary key column that copyOrUpdate and
     * createOrUpdateUsingJsonObject search by.
     */
    public void setId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_ID, (long) value);
    }

    /**
     * Same narrowing from the stored long as getId; the other int accessor pair, for publisherId,
     * works the same way.
     */
    public int getCategoryId() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_CATEGORYID);
    }

    public void setCategoryId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_CATEGORYID, (long) value);
    }

    public int getPublisherId() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_PUBLISHERID);
    }

    public void setPublisherId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_PUBLISHERID, (long) value);
    }

    /**
     * The boolean pairs drop the "is" prefix in their setters (setFavourite, setFromFavourite) but
     * still address the isFavourite and isFromFavourite columns.
     */
    public boolean isFavourite() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ISFAVOURITE);
    }

    public void setFavourite(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISFAVOURITE, value);
    }

    public boolean isFromFavourite() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ISFROMFAVOURITE);
    }

    public void setFromFavourite(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISFROMFAVOURITE, value);
    }

    /**
     * String accessors pass values straight through to the row; the JSON and copy paths below turn
     * null into an empty string before they call these setters.
     */
    public String getTitle() {
        realm.checkIfValid();
        return row.getString(INDEX_TITLE);
    }

    public void setTitle(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TITLE, value);
    }

    public String getImage() {
        realm.checkIfValid();
        return row.getString(INDEX_IMAGE);
    }

    public void setImage(String value) {
        realm.checkIfValid();
        row.setString(INDEX_IMAGE, value);
    }

    public String getSmallImage() {
        realm.checkIfValid();
        return row.getString(INDEX_SMALLIMAGE);
    }

    public void setSmallImage(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SMALLIMAGE, value);
    }

    public String getCategory() {
        realm.checkIfValid();
        return row.getString(INDEX_CATEGORY);
    }

    public void setCategory(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CATEGORY, value);
    }

    public String getPublisher() {
        realm.checkIfValid();
        return row.getString(INDEX_PUBLISHER);
    }

    public void setPublisher(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PUBLISHER, value);
    }

    public String getPublishDate() {
        realm.checkIfValid();
        return row.getString(INDEX_PUBLISHDATE);
    }

    public void setPublishDate(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PUBLISHDATE, value);
    }

    public String getPublisherLogo() {
        realm.checkIfValid();
        return row.getString(INDEX_PUBLISHERLOGO);
    }

    public void setPublisherLogo(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PUBLISHERLOGO, value);
    }

    public String getCategoryImage() {
        realm.checkIfValid();
        return row.getString(INDEX_CATEGORYIMAGE);
    }

    public void setCategoryImage(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CATEGORYIMAGE, value);
    }

    public String getContent() {
        realm.checkIfValid();
        return row.getString(INDEX_CONTENT);
    }

    public void setContent(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CONTENT, value);
    }

    public String getBgColor() {
        realm.checkIfValid();
        return row.getString(INDEX_BGCOLOR);
    }

    public void setBgColor(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BGCOLOR, value);
    }

    public String getRss() {
        realm.checkIfValid();
        return row.getString(INDEX_RSS);
    }

    public void setRss(String value) {
        realm.checkIfValid();
        row.setString(INDEX_RSS, value);
    }

    public String getRssLink() {
        realm.checkIfValid();
        return row.getString(INDEX_RSSLINK);
    }

    public void setRssLink(String value) {
        realm.checkIfValid();
        row.setString(INDEX_RSSLINK, value);
    }

    public String getShareLink() {
        realm.checkIfValid();
        return row.getString(INDEX_SHARELINK);
    }

    public void setShareLink(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SHARELINK, value);
    }

    /**
     * Returns the class_Articles table, creating it on first use. Creation adds the columns in
     * FIELD_NAMES order with types matching the accessors: three INTEGER, two BOOLEAN and thirteen
     * STRING.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // The existence test means a second call returns the same table without adding the columns
        // again.
        if(!transaction.hasTable("class_Articles")) {
            Table table = transaction.getTable("class_Articles");
            table.addColumn(ColumnType.INTEGER, "id");
            table.addColumn(ColumnType.INTEGER, "categoryId");
            table.addColumn(ColumnType.INTEGER, "publisherId");
            table.addColumn(ColumnType.BOOLEAN, "isFavourite");
            table.addColumn(ColumnType.BOOLEAN, "isFromFavourite");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "image");
            table.addColumn(ColumnType.STRING, "smallImage");
            table.addColumn(ColumnType.STRING, "category");
            table.addColumn(ColumnType.STRING, "publisher");
            table.addColumn(ColumnType.STRING, "publishDate");
            table.addColumn(ColumnType.STRING, "publisherLogo");
            table.addColumn(ColumnType.STRING, "categoryImage");
            table.addColumn(ColumnType.STRING, "content");
            table.addColumn(ColumnType.STRING, "bgColor");
            table.addColumn(ColumnType.STRING, "rss");
            table.addColumn(ColumnType.STRING, "rssLink");
            table.addColumn(ColumnType.STRING, "shareLink");
            // The search index and the primary key on id are both required by validateTable, so
            // dropping either here would make a freshly created table fail validation.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        // An existing table is returned as it is, without checking its columns; that comparison is
        // left to validateTable.
        return transaction.getTable("class_Articles");
    }

    /**
     * Compares the stored table with the expected schema and throws RealmMigrationNeededException,
     * carrying the file path, at the first mismatch. Its side effect matters as much as the
     * checks: it rebuilds columnIndices and assigns every INDEX_ field that the accessors read.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_Articles")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Articles class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Articles");
        // The count must be exactly 18: a table with one extra column fails with "expected 18 but
        // was 19", even when all expected fields are present.
        if(table.getColumnCount() != 18) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 18 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reading columns 0 to 17 stays in range only because the count check above guaranteed
        // exactly 18 columns.
        for(long i = 0; i < 18; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A fresh map is assigned before the loop, so when a field is missing the exception leaves
        // columnIndices holding only the names found before it.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // A result of -1 marks a name with no column, and validation stops with that field's
            // name in the message.
            if(index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Articles");
            }
            columnIndices.put(fieldName, index);
        }

        // The indices come from the table, not from FIELD_NAMES order, so a table whose columns
        // were created in another order still maps each accessor to the right column.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_CATEGORYID = table.getColumnIndex("categoryId");
        INDEX_PUBLISHERID = table.getColumnIndex("publisherId");
        INDEX_ISFAVOURITE = table.getColumnIndex("isFavourite");
        INDEX_ISFROMFAVOURITE = table.getColumnIndex("isFromFavourite");
        INDEX_TITLE = table.getColumnIndex("title");
        INDEX_IMAGE = table.getColumnIndex("image");
        INDEX_SMALLIMAGE = table.getColumnIndex("smallImage");
        INDEX_CATEGORY = table.getColumnIndex("category");
        INDEX_PUBLISHER = table.getColumnIndex("publisher");
        INDEX_PUBLISHDATE = table.getColumnIndex("publishDate");
        INDEX_PUBLISHERLOGO = table.getColumnIndex("publisherLogo");
        INDEX_CATEGORYIMAGE = table.getColumnIndex("categoryImage");
        INDEX_CONTENT = table.getColumnIndex("content");
        INDEX_BGCOLOR = table.getColumnIndex("bgColor");
        INDEX_RSS = table.getColumnIndex("rss");
        INDEX_RSSLINK = table.getColumnIndex("rssLink");
        INDEX_SHARELINK = table.getColumnIndex("shareLink");

        // One pair of checks per field follows: presence in columnTypes, then the exact
        // ColumnType, with messages naming the Java type expected (int, boolean or String).
        if(!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id'");
        }
        if(columnTypes.get("id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'id'");
        }
        // id must be both the table's primary key and search-indexed; each missing property gets
        // its own exception message.
        if(table.getPrimaryKey() != table.getColumnIndex("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'id'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'id'");
        }
        if(!columnTypes.containsKey("categoryId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'categoryId'");
        }
        if(columnTypes.get("categoryId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'categoryId'");
        }
        if(!columnTypes.containsKey("publisherId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'publisherId'");
        }
        if(columnTypes.get("publisherId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'publisherId'");
        }
        if(!columnTypes.containsKey("isFavourite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isFavourite'");
        }
        if(columnTypes.get("isFavourite") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isFavourite'");
        }
        if(!columnTypes.containsKey("isFromFavourite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isFromFavourite'");
        }
        if(columnTypes.get("isFromFavourite") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isFromFavourite'");
        }
        if(!columnTypes.containsKey("title")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'title'");
        }
        if(columnTypes.get("title") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'title'");
        }
        if(!columnTypes.containsKey("image")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'image'");
        }
        if(columnTypes.get("image") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'image'");
        }
        if(!columnTypes.containsKey("smallImage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'smallImage'");
        }
        if(columnTypes.get("smallImage") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'smallImage'");
        }
        if(!columnTypes.containsKey("category")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'category'");
        }
        if(columnTypes.get("category") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'category'");
        }
        if(!columnTypes.containsKey("publisher")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'publisher'");
        }
        if(columnTypes.get("publisher") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'publisher'");
        }
        if(!columnTypes.containsKey("publishDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'publishDate'");
        }
        if(columnTypes.get("publishDate") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'publishDate'");
        }
        if(!columnTypes.containsKey("publisherLogo")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'publisherLogo'");
        }
        if(columnTypes.get("publisherLogo") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'publisherLogo'");
        }
        if(!columnTypes.containsKey("categoryImage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'categoryImage'");
        }
        if(columnTypes.get("categoryImage") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'categoryImage'");
        }
        if(!columnTypes.containsKey("content")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'content'");
        }
        if(columnTypes.get("content") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'content'");
        }
        if(!columnTypes.containsKey("bgColor")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'bgColor'");
        }
        if(columnTypes.get("bgColor") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'bgColor'");
        }
        if(!columnTypes.containsKey("rss")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rss'");
        }
        if(columnTypes.get("rss") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'rss'");
        }
        if(!columnTypes.containsKey("rssLink")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rssLink'");
        }
        if(columnTypes.get("rssLink") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'rssLink'");
        }
        if(!columnTypes.containsKey("shareLink")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'shareLink'");
        }
        if(columnTypes.get("shareLink") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'shareLink'");
        }
    }

    /**
     * Returns the shared unmodifiable list itself, not a new list.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map built by the last validateTable call, or null before any call.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Writes one JSON object into the realm and returns the managed Articles. With update set, an
     * existing row whose id equals the JSON "id" is reused; otherwise, or when no row matches, a
     * new object comes from realm.createObject. Fields are then copied one by one, so keys absent
     * from the JSON leave the row's current values, or a new row's defaults, untouched.
     */
    public static Articles createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Articles obj = null;
        // Without update the method never looks for an existing row and always creates one.
        if (update) {
            Table table = realm.getTable(Articles.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // JSONObject.isNull is true both for a missing key and for an explicit null, so the
            // lookup runs only when a usable id is present; rowIndex stays -1 otherwise and a new
            // object is created.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != -1L) {
                // The proxy is attached to the found row by hand: realm and row are set directly
                // instead of going through createObject.
                obj = new ArticlesRealmProxy();
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            // Reached with update false, or with update true but no matching id; the id column is
            // then filled below from the JSON like any other field.
            obj = realm.createObject(Articles.class);
        }
        // Numeric and boolean fields are skipped when missing or null, since isNull covers both,
        // so the column keeps its earlier value.
        if (!json.isNull("id")) {
            obj.setId(json.getInt("id"));
        }
        if (!json.isNull("categoryId")) {
            obj.setCategoryId(json.getInt("categoryId"));
        }
        if (!json.isNull("publisherId")) {
            obj.setPublisherId(json.getInt("publisherId"));
        }
        if (!json.isNull("isFavourite")) {
            obj.setFavourite(json.getBoolean("isFavourite"));
        }
        if (!json.isNull("isFromFavourite")) {
            obj.setFromFavourite(json.getBoolean("isFromFavourite"));
        }
        // String fields tell the two cases apart: a missing key leaves the column alone, while an
        // explicit null is stored as an empty string. For example {"title": null} stores "" and {}
        // keeps the previous title.
        if (json.has("title")) {
            if (json.isNull("title")) {
                obj.setTitle("");
            } else {
                obj.setTitle(json.getString("title"));
            }
        }
        if (json.has("image")) {
            if (json.isNull("image")) {
                obj.setImage("");
            } else {
                obj.setImage(json.getString("image"));
            }
        }
        if (json.has("smallImage")) {
            if (json.isNull("smallImage")) {
                obj.setSmallImage("");
            } else {
                obj.setSmallImage(json.getString("smallImage"));
            }
        }
        if (json.has("category")) {
            if (json.isNull("category")) {
                obj.setCategory("");
            } else {
                obj.setCategory(json.getString("category"));
            }
        }
        if (json.has("publisher")) {
            if (json.isNull("publisher")) {
                obj.setPublisher("");
            } else {
                obj.setPublisher(json.getString("publisher"));
            }
        }
        if (json.has("publishDate")) {
            if (json.isNull("publishDate")) {
                obj.setPublishDate("");
            } else {
                obj.setPublishDate(json.getString("publishDate"));
            }
        }
        if (json.has("publisherLogo")) {
            if (json.isNull("publisherLogo")) {
                obj.setPublisherLogo("");
            } else {
                obj.setPublisherLogo(json.getString("publisherLogo"));
            }
        }
        if (json.has("categoryImage")) {
            if (json.isNull("categoryImage")) {
                obj.setCategoryImage("");
            } else {
                obj.setCategoryImage(json.getString("categoryImage"));
            }
        }
        if (json.has("content")) {
            if (json.isNull("content")) {
                obj.setContent("");
            } else {
                obj.setContent(json.getString("content"));
            }
        }
        if (json.has("bgColor")) {
            if (json.isNull("bgColor")) {
                obj.setBgColor("");
            } else {
                obj.setBgColor(json.getString("bgColor"));
            }
        }
        if (json.has("rss")) {
            if (json.isNull("rss")) {
                obj.setRss("");
            } else {
                obj.setRss(json.getString("rss"));
            }
        }
        if (json.has("rssLink")) {
            if (json.isNull("rssLink")) {
                obj.setRssLink("");
            } else {
                obj.setRssLink(json.getString("rssLink"));
            }
        }
        if (json.has("shareLink")) {
            if (json.isNull("shareLink")) {
                obj.setShareLink("");
            } else {
                obj.setShareLink(json.getString("shareLink"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream and always inserts a new row; unlike the JSONObject
     * path there is no lookup by id. The reader must sit just before the object's opening brace,
     * and it is left just after the closing one.
     */
    public static Articles createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created before anything is read, so a parse error partway through leaves a
        // row holding only the fields read so far.
        Articles obj = realm.createObject(Articles.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null numeric or boolean value fails its own condition, matches no later name, and
            // reaches the final else, where skipValue consumes the null; the column keeps its
            // default.
            if (name.equals("id") && reader.peek() != JsonToken.NULL) {
                obj.setId(reader.nextInt());
            } else if (name.equals("categoryId") && reader.peek() != JsonToken.NULL) {
                obj.setCategoryId(reader.nextInt());
            } else if (name.equals("publisherId") && reader.peek() != JsonToken.NULL) {
                obj.setPublisherId(reader.nextInt());
            } else if (name.equals("isFavourite") && reader.peek() != JsonToken.NULL) {
                obj.setFavourite(reader.nextBoolean());
            } else if (name.equals("isFromFavourite") && reader.peek() != JsonToken.NULL) {
                obj.setFromFavourite(reader.nextBoolean());
            } else if (name.equals("title")) {
                // The null token is consumed with skipValue before moving on, otherwise the next
                // nextName call would meet a value instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setTitle("");
                } else {
                    obj.setTitle(reader.nextString());
                }
            } else if (name.equals("image")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setImage("");
                } else {
                    obj.setImage(reader.nextString());
                }
            } else if (name.equals("smallImage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSmallImage("");
                } else {
                    obj.setSmallImage(reader.nextString());
                }
            } else if (name.equals("category")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCategory("");
                } else {
                    obj.setCategory(reader.nextString());
                }
            } else if (name.equals("publisher")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPublisher("");
                } else {
                    obj.setPublisher(reader.nextString());
                }
            } else if (name.equals("publishDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPublishDate("");
                } else {
                    obj.setPublishDate(reader.nextString());
                }
            } else if (name.equals("publisherLogo")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPublisherLogo("");
                } else {
                    obj.setPublisherLogo(reader.nextString());
                }
            } else if (name.equals("categoryImage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCategoryImage("");
                } else {
                    obj.setCategoryImage(reader.nextString());
                }
            } else if (name.equals("content")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setContent("");
                } else {
                    obj.setContent(reader.nextString());
                }
            } else if (name.equals("bgColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setBgColor("");
                } else {
                    obj.setBgColor(reader.nextString());
                }
            } else if (name.equals("rss")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRss("");
                } else {
                    obj.setRss(reader.nextString());
                }
            } else if (name.equals("rssLink")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRssLink("");
                } else {
                    obj.setRssLink(reader.nextString());
                }
            } else if (name.equals("shareLink")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setShareLink("");
                } else {
                    obj.setShareLink(reader.nextString());
                }
            } else {
                // Unknown keys are skipped together with their whole value, nested objects and
                // arrays included, so extra JSON fields do not break parsing.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the caller can continue with the next token, for example
        // the next element of an array.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed Articles for the given object. An object already attached to a realm with
     * the same path is returned unchanged; otherwise, with update set, a row with the same id is
     * reused and overwritten, and in every other case a new row is created by copy. The cache
     * records the source-to-managed pairing for each object handled.
     */
    public static Articles copyOrUpdate(Realm realm, Articles object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Realms are compared by file path, so an object from another Realm instance opened on the
        // same file counts as already managed.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Articles realmObject = null;
        boolean canUpdate = update;
        // canUpdate starts as update and is cleared when the id is not found, so the final choice
        // between update and copy reflects whether a row actually exists.
        if (canUpdate) {
            Table table = realm.getTable(Articles.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The search uses the in-memory object's getId(); -1 means no row has that key, which
            // turns the call into a plain insert.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getId());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                realmObject = new ArticlesRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache entry is made before update runs, keyed by the original unmanaged
                // object.
                cache.put(object, (RealmObjectProxy) realmObject);
            }
        }
        return canUpdate ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a new row with newObject's id passed as the primary key and copies every field
     * across, turning null strings into empty strings, so a null title is stored as "". The cache
     * entry is added as soon as the row exists, before the field copies.
     */
    public static Articles copy(Realm realm, Articles newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Articles realmObject = realm.createObject(Articles.class, newObject.getId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setId(newObject.getId());
        realmObject.setCategoryId(newObject.getCategoryId());
        realmObject.setPublisherId(newObject.getPublisherId());
        realmObject.setFavourite(newObject.isFavourite());
        realmObject.setFromFavourite(newObject.isFromFavourite());
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setSmallImage(newObject.getSmallImage() != null ? newObject.getSmallImage() : "");
        realmObject.setCategory(newObject.getCategory() != null ? newObject.getCategory() : "");
        realmObject.setPublisher(newObject.getPublisher() != null ? newObject.getPublisher() : "");
        realmObject.setPublishDate(newObject.getPublishDate() != null ? newObject.getPublishDate() : "");
        realmObject.setPublisherLogo(newObject.getPublisherLogo() != null ? newObject.getPublisherLogo() : "");
        realmObject.setCategoryImage(newObject.getCategoryImage() != null ? newObject.getCategoryImage() : "");
        realmObject.setContent(newObject.getContent() != null ? newObject.getContent() : "");
        realmObject.setBgColor(newObject.getBgColor() != null ? newObject.getBgColor() : "");
        realmObject.setRss(newObject.getRss() != null ? newObject.getRss() : "");
        realmObject.setRssLink(newObject.getRssLink() != null ? newObject.getRssLink() : "");
        realmObject.setShareLink(newObject.getShareLink() != null ? newObject.getShareLink() : "");
        return realmObject;
    }

    /**
     * Overwrites every field of an existing managed row from newObject except id, which already
     * matches because copyOrUpdate found the row by it. Null strings become empty strings, as in
     * copy.
     */
    static Articles update(Realm realm, Articles realmObject, Articles newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setCategoryId(newObject.getCategoryId());
        realmObject.setPublisherId(newObject.getPublisherId());
        realmObject.setFavourite(newObject.isFavourite());
        realmObject.setFromFavourite(newObject.isFromFavourite());
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setSmallImage(newObject.getSmallImage() != null ? newObject.getSmallImage() : "");
        realmObject.setCategory(newObject.getCategory() != null ? newObject.getCategory() : "");
        realmObject.setPublisher(newObject.getPublisher() != null ? newObject.getPublisher() : "");
        realmObject.setPublishDate(newObject.getPublishDate() != null ? newObject.getPublishDate() : "");
        realmObject.setPublisherLogo(newObject.getPublisherLogo() != null ? newObject.getPublisherLogo() : "");
        realmObject.setCategoryImage(newObject.getCategoryImage() != null ? newObject.getCategoryImage() : "");
        realmObject.setContent(newObject.getContent() != null ? newObject.getContent() : "");
        realmObject.setBgColor(newObject.getBgColor() != null ? newObject.getBgColor() : "");
        realmObject.setRss(newObject.getRss() != null ? newObject.getRss() : "");
        realmObject.setRssLink(newObject.getRssLink() != null ? newObject.getRssLink() : "");
        realmObject.setShareLink(newObject.getShareLink() != null ? newObject.getShareLink() : "");
        return realmObject;
    }

    /**
     * Renders all 18 fields in declaration order, as in Articles =
     * [{id:3},{categoryId:1},...,{shareLink:...}]. A proxy for which isValid() is false yields
     * "Invalid object" instead of reading its row.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Articles = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{categoryId:");
        stringBuilder.append(getCategoryId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{publisherId:");
        stringBuilder.append(getPublisherId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isFavourite:");
        stringBuilder.append(isFavourite());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isFromFavourite:");
        stringBuilder.append(isFromFavourite());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(getTitle());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{image:");
        stringBuilder.append(getImage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{smallImage:");
        stringBuilder.append(getSmallImage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{category:");
        stringBuilder.append(getCategory());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{publisher:");
        stringBuilder.append(getPublisher());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{publishDate:");
        stringBuilder.append(getPublishDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{publisherLogo:");
        stringBuilder.append(getPublisherLogo());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{categoryImage:");
        stringBuilder.append(getCategoryImage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{content:");
        stringBuilder.append(getContent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bgColor:");
        stringBuilder.append(getBgColor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rss:");
        stringBuilder.append(getRss());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rssLink:");
        stringBuilder.append(getRssLink());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shareLink:");
        stringBuilder.append(getShareLink());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the row's identity, not its contents: realm path, table name and row index are folded
     * in with the usual 17 and 31 multipliers. The long index is reduced to an int by XOR-ing its
     * halves; an index of 5 contributes 5, while 4294967297 (2^32 + 1) contributes 0 because its
     * two halves cancel.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of a same-named table in realms
     * with the same path, which matches what hashCode hashes. Objects of any other class, a plain
     * Articles included, are never equal to a proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticlesRealmProxy aArticles = (ArticlesRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aArticles.realm.getPath();
        // Two null paths count as equal here; a null path against a non-null one does not.
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aArticles.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aArticles.row.getIndex()) return false;

        return true;
    }

    /**
     * Same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Articles";
    }

}
