/*
 * Keeps wishlists of scene options, each under a string key, both in memory and in a private app
 * file written with Java serialization. The first read or write through a public method loads the
 * file once, and addItem and removeItem write the whole map back. One instance per process comes
 * from getInstance. Options are compared by id only, and addItem skips an option whose id is
 * already in its list.
 */
package com.obsavik.gotour.util;

import android.content.Context;

import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.util2.DebugLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WishlistStore implements Serializable {
    private final Context appContext;
    private static final String TAG = WishlistStore.class.getSimpleName();
    /**
     * The file in the app's private storage that holds the serialized map.
     */
    private String fileName = "gotour.wishlist";
    private Map<String,ArrayList<SceneOption>> items //maps a wishlist key to its list of options
            = new HashMap<>();
    private static volatile WishlistStore instance = null;
    /**
     * Set before the read is attempted, so a missing or unreadable file is not read again and the
     * store starts empty.
     */
    private Boolean loaded = false;

    private WishlistStore( Context context ){
        this.appContext = context.getApplicationContext();
    }

    public static WishlistStore getInstance( Context context ) {
        if( null == instance ){
            synchronized (NetworkChecker.class){
                if( null == instance ){
                    instance = new WishlistStore( context );
                }
            }
        }
        return instance;
    }

    private void loadItems() {
        loaded = true;
        try ( FileInputStream fis= this.appContext.openFileInput(fileName);
              ObjectInputStream ois = new ObjectInputStream( fis ) ) {
            // Replaces the in-memory map with the whole saved map; the cast is unchecked.
            this.items = (Map) ois.readObject();
        } catch ( FileNotFoundException e ) {
            DebugLog.logMessage( TAG, "FileNotFoundException" +  e.getMessage() );
        } catch ( Exception e ) {
            DebugLog.logMessage( TAG, "Exception " + e.getMessage() );
        }

    }

    /**
     * Overwrites the file with the whole map each time; a failure is only logged, so memory and
     * the file can differ afterwards.
     */
    private void saveItems(){
        try {
            FileOutputStream fos= this.appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream os= new ObjectOutputStream(fos);
            os.writeObject(this.items);
            os.close();
        }catch ( Exception e ) {
            DebugLog.logMessage( TAG,  "Store Locally exception " + items.toString() );
        }
    }

    /**
     * The saved file is loaded first, so adding an item before any read keeps the saved data.
     */
    public void addItem( String key, SceneOption item ) {
        if( !loaded ){
            loadItems();
        }
        // If key "tour1" holds options with ids 4 and 7, adding id 7 returns without saving, while
        // adding id 9 appends it and saves.
        if( this.items.containsKey( key ) ) {
            ArrayList<SceneOption> existingItems = this.items.get(key);
            for( SceneOption existingItem : existingItems ) {
                if( item.getId() == existingItem.getId() ) {
                    //return item already exists
                    return;
                }
            }
            existingItems.add(item);
        } else {
            ArrayList<SceneOption> newList = new ArrayList<>();
            newList.add( item );
            this.items.put( key, newList );
        }
        saveItems();

    }

    public boolean hasWishlist( String key ){
        if( !loaded ){
            loadItems();
        }
        // A key exists only while its list is non-empty, because removeItem drops a key once its
        // last option is removed.
        return this.items.containsKey( key );
    }

    public boolean containsItem( String key, int itemId ) {
        // Goes through getItems, so this also triggers the first load; a missing key or an empty
        // list gives false.
        List<SceneOption> items = getItems( key );
        if( null != items && !items.isEmpty() ) {
            for( SceneOption item : items ) {
                if( itemId == item.getId() ) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public ArrayList<SceneOption> getItems( String key ){
        if( !loaded ){
            loadItems();
        }
        if( this.items.containsKey(key)  ) {
            // Returns the live list from the map, so the caller's changes reach the store but are
            // written only on the next add or remove.
            return this.items.get(key);
        } else {
            return null;
        }
    }

    public void removeItem( String key, SceneOption item ){
        // Like addItem, this loads the saved file first.
        if( !loaded ){
            loadItems();
        }
        if( this.items.containsKey( key ) ) {
            ArrayList<SceneOption> existingItems = this.items.get(key);
            Iterator<SceneOption> iterator = existingItems.iterator();
            while( iterator.hasNext() ) {
                SceneOption existingItem = iterator.next();
                // Removes only the first option with the matching id, and the loop ends right
                // after the removal so the iterator is not advanced over the changed list.
                if( existingItem.getId() == item.getId() ){
                    existingItems.remove(existingItem);
                    if (existingItems.size() == 0){
                        this.items.remove(key);
                    }
                    break;
                }
            }

            DebugLog.logMessage( TAG, "WishList" + items.toString() );
            // Saves whenever the key exists, even if no option matched.
            saveItems();
        }
    }
}
