/*
 * Parses a JSON product catalogue into a flat list, plus per-category product and brand lists, and
 * answers category queries filtered by keyword, brand or colour and sorted by saturation or by
 * closeness to a colour. Loading, update checks and updates are driven by the inherited
 * ItemManager, which calls the overridden hooks here. Each hook posts its Delegate callback to the
 * main thread. A finished load starts checkForUpdate, and only a change count of at least
 * MINIMUM_NUM_CHANGES reaches the delegate. An "onDestroy" signal interrupts the inherited load,
 * check and update threads.
 */
package com.selverel.makeup.base.data;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.math.NumberUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Manager for a list of products.  Loads product info in json format and checks for updates.
 *
 * To use, you must do the following:
 *
 * - Instantiate the manager.
 * - Call setDelegate() to set a delegate that will receive updates regarding the finishing status of loading, updating, etc.
 * - On onCheckForUpdateFinished() callback, the number of changes is large enough to prompt the user on whether they want to update
 *
 */
public class ProductItemManager extends ItemManager implements SignalManager.SignalListener
{
    private static final String TAG  = ProductItemManager.class.getSimpleName();

    /** category enum **/
    public static final int CATEGORY_EYESHADOW = 0;
    /**
     * Together with CATEGORY_EYESHADOW these run 0 to 9 and serve directly as indices into the ten
     * per-category lists; getProductCategoryInt maps the JSON category strings onto them.
     */
    public static final int CATEGORY_EYELINER = 1;
    public static final int CATEGORY_MASCARA = 2;
    public static final int CATEGORY_EYEBROWS = 3;
    public static final int CATEGORY_LIPCOLOR= 4;
    public static final int CATEGORY_LIPGLOSS = 5;
    public static final int CATEGORY_LIPLINER = 6;
    public static final int CATEGORY_FOUNDATION = 7;
    public static final int CATEGORY_CONCELAER = 8;
    public static final int CATEGORY_BLUSH = 9;

    /**
     * At 0, minWait in shouldUpdate is 0, so any non-negative elapsed time passes the time check.
     */
    protected static final int DAYS_UNTIL_UPDATE = 0;

    protected static final String PREFS_NAME_DATABASE = "database";
    protected static final String PREFS_LAST_UPDATE = "last_update";
    protected static final String PREFS_CURRENT_DIR = "current_dir";

    /**
     * 200 MiB, that is 209,715,200 bytes, of free external storage is required before shouldUpdate
     * allows an update.
     */
    protected static final long MINIMUM_MEM_REQUIRED = (1024 * 1024 * 200);
    /**
     * Change counts below this from the inherited update check are not reported to the delegate.
     */
    protected static final int MINIMUM_NUM_CHANGES = 5;
    /**
     * Progress values sent to the delegate: PROGRESS_OFFSET once resources are copied,
     * PROGRESS_MAX when an update finishes.
     */
    protected static final int PROGRESS_MAX = 100;
    protected static final int PROGRESS_OFFSET = 50;

    /**
     * Palette entries pairing a display label with an opaque packed colour; LIGHT and WHITE, and
     * DARK and BLACK, carry the same colour value and differ only by label.
     */
    public enum EColor
    {
        LIGHT("Light", Color.rgb(255, 255, 255)),
        MEDIUM("Medium", Color.rgb(210, 160, 80)),
        DARK("Dark", Color.rgb(0, 0, 0)),
        WHITE("White", Color.rgb(255, 255, 255)),
        BLACK("Black", Color.rgb(0, 0, 0)),
        PINK("Pink", Color.rgb(255, 0, 150)),
        RED("Red", Color.rgb(255, 0, 0)),
        ORANGE("Orange", Color.rgb(255, 150, 0)),
        YELLOW("Yellow", Color.rgb(255, 255, 0)),
        PURPLE("Purple", Color.rgb(128, 0, 255)),
        BLUE("Blue", Color.rgb(0, 0, 255)),
        GREEN("Green", Color.rgb(0, 255, 0)),
        CYAN("Cyan", Color.rgb(0, 255, 255)),
        BROWN("Brown", Color.rgb(120, 120, 0)),
        GRAY("Grey", Color.rgb(100, 100, 100));

        /**
         * Display label returned by getName; GRAY's label is spelled "Grey".
         */
        private String name;
        private int color;

        private EColor(String name, int color) 
        {
            this.name  = name;
            this.color = color;
        }

        public int getColor()
        {
            return color;
        }

        public String getName()
        {
            return name;
        }
    }

    /**
     * Each callback is posted to the main thread's handler, so it runs there whichever thread
     * raised the event.
     */
    public static interface Delegate
    {
        public void onAskUserForUpdate(ProductItemManager manager);

        public void onLoadFinished(ProductItemManager manager, String fromDirPath);

        public void onCheckForUpdateFinished(ProductItemManager manager, int numChanges);

        public void onUpdateFinished(ProductItemManager manager, boolean success);

        public void onUpdateProgressChanged(ProductItemManager manager, int progress);
    }

    /**
     * Read inside the posted runnables at run time; null is allowed and simply drops the callback.
     */
    Delegate delegate;
    public void setDelegate(Delegate del)
    {
        delegate = del;
    }

    /**
     * Never reassigned, so this condition in shouldUpdate never blocks an update.
     */
    private boolean mAskForUpdate = true;
    
    public ArrayList<ProductsData> mProductsData; // holds all the products data
    /**
     * One list per category index of distinct brand names, compared ignoring case, in first-seen
     * order.
     */
    private ArrayList<ArrayList<String>> mBrandNames;
    /**
     * The same products as mProductsData, split by category index and kept in JSON order; query
     * methods copy or filter these lists and never reorder them in place.
     */
    private ArrayList<ArrayList<ProductsData>> mProductDataByCategory;

    int mResCurrentDirIndex;
    /**
     * Highest lastModified value seen in any parsed item; it is never reset here, so it only grows
     * across loads and is passed to setCurrentToken each time it rises.
     */
    int mProductsToken;

    {
        // Runs after the ItemManager constructor and before this constructor's body; the ten lists
        // of each structure must exist before any load clears or fills them. The stored directory
        // index defaults to -1 when the preference is absent.
        mProductsData = new ArrayList<ProductsData>();
        mBrandNames = new ArrayList<ArrayList<String>>(10);
        for (int i = 0; i < 10; i++)
            mBrandNames.add(new ArrayList<String>());
        mProductDataByCategory = new ArrayList<ArrayList<ProductsData>>(10);
        for (int i = 0; i < 10; i++)
            mProductDataByCategory.add(new ArrayList<ProductsData>());

        mResCurrentDirIndex = getPreference().getInt(PREFS_CURRENT_DIR, -1);
    }

    public ProductItemManager() 
    {
        super();
    }

    /**
     * These four overrides give the asset location, directory name, file name and sync name that
     * the inherited loader uses for this catalogue.
     */
    @Override
    protected String getAssetDirectoryPath() 
    {
        return "asset://Database";
    }

    @Override
    protected String getDirectoryName()
    {
        return "products";
    }

    @Override
    protected String getJSONFileName()
    {
        return "products.json";
    }

    @Override
    protected String getUrlSyncName() 
    {
        return "syncProducts";
    }

    @Override
    public boolean loadDataFromJSONStr(String jsonStr)
    {
        // Returns false only for null or empty input; otherwise it either succeeds or throws a
        // RuntimeException on a JSONException. All lists are cleared before parsing, so a failure
        // leaves whatever items were added before the bad element.
        boolean isSuccess = false;

        if (jsonStr != null && jsonStr.length() != 0) 
        {
            mProductsData.clear();
            for (ArrayList<ProductsData> list : mProductDataByCategory) list.clear();
            for (ArrayList<String> list : mBrandNames) list.clear();

            Timer t = new Timer();

            try
            {
                JSONObject json_data;
                JSONArray jsonarray = new JSONArray(jsonStr);
                int numItems = jsonarray.length();
                for (int i = 0; i < numItems; i++)
                {
                    json_data = jsonarray.getJSONObject(i);

                    // Only items with shadehide 0 and isVisibleOnMobile 1 are kept; a missing key
                    // throws JSONException, which ends the whole load.
                    if (json_data.getInt("shadehide") == 0 && json_data.getInt("isVisibleOnMobile") == 1)
                    {
                        ProductsData data = new ProductsData();

                        data.ProductId = json_data.getInt("ProductId");
                        data.brand = json_data.getString("brand").trim();  // remove whitespace
                        
                        data.name = json_data.getString("name");
                        data.shade = json_data.getString("shade");
                        
                        int r = json_data.getInt("r");
                        int g = json_data.getInt("g");
                        int b = json_data.getInt("b");

                        // Channels are clamped to 0..255 before packing so an out-of-range value
                        // cannot spill into a neighbouring byte; e.g. r=300, g=-5, b=128 becomes
                        // 255, 0, 128, packed as 0xFFFF0080.
                        r = validateColor(r);
                        g = validateColor(g);
                        b = validateColor(b);

                        data.color = (0xff << 24 | r << 16 | g << 8 | b);
                        data.gloss = json_data.getInt("gloss");
                        data.glitter = json_data.getInt("glitter");
                        data.amount = json_data.getInt("amount");
                        data.price = json_data.getString("price");
                        data.imageUrl = json_data.getString("imageUrl");
                        data.vendorUrl = json_data.getString("vendorUrl");

                        // The token is tracked before the category check, so items with an unknown
                        // category still raise it.
                        int token = json_data.getInt("lastModified");
                        data.lastModified = token;

                        if (mProductsToken < token)
                        {
                            mProductsToken = token;

                            setCurrentToken(mProductsToken);
                        }

                        // An unknown category string gives -1, and the item is left out of every
                        // list.
                        int category = getProductCategoryInt(json_data.getString("category"));
                        if (category != -1)
                        {
                            data.category = getProductCategoryInt(json_data.getString("category"));

                            mProductsData.add(data);
                            addBrand(category, data.brand);

                            mProductDataByCategory.get(category).add(data);
                        }
                    }
                }
                Log.d(TAG, "Successfully decoded " + mProductsData.size() + " out of " + numItems + " new products.  It took " + t.seconds() + " seconds.");
                isSuccess = true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                throw new RuntimeException("Failed to load products list.");
            }
        }
        else
            Log.e(TAG, "JSON string was empty");

        return isSuccess;
    }

    @Override
    protected void onLoadFinished(boolean interrupted)
    {
        // Nothing is posted when interrupted; otherwise the delegate hears of the load first, and
        // checkForUpdate then starts from the main thread.
        if (!interrupted)
        {
            ThreadUtils.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (delegate != null)
                        delegate.onLoadFinished(ProductItemManager.this, getLoadDetails().getFromDirectoryPath());

                    checkForUpdate();
                }
            });
        }
    }

    @Override
    protected void onCheckForUpdateFinished(final int numChanges, boolean interrupted)
    {
        // Interrupted checks and counts under MINIMUM_NUM_CHANGES, e.g. 4, are dropped silently; 5
        // or more go to the delegate.
        if (!interrupted && numChanges >= MINIMUM_NUM_CHANGES)
        {
            ThreadUtils.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (delegate != null)
                        delegate.onCheckForUpdateFinished(ProductItemManager.this, numChanges);
                }
            });
        }
    }

    @Override
    protected void onResourcesCopiedOver(boolean success, boolean interrupted)
    {
        // Reports the halfway mark whether or not the copy succeeded; only an interrupt suppresses
        // it.
        onUpdateProgressChanged(PROGRESS_OFFSET, interrupted);
    }

    @Override
    protected void onUpdateFinished(final boolean success, final int newDirId, boolean interrupted)
    {
        if (!interrupted)
        {
            // On success recordUpdate stores the new directory id before progress reaches
            // PROGRESS_MAX and the delegate is told; a failed update still reports 100 and then
            // success false.
            if (success)
                recordUpdate(newDirId);

            onUpdateProgressChanged(PROGRESS_MAX, false);

            ThreadUtils.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (delegate != null)
                        delegate.onUpdateFinished(ProductItemManager.this, success);
                }
            });
        }
    }

    @Override
    protected boolean shouldUpdate() 
    {
        boolean result = false;
        // The memory and network checks come first, and the time check runs only when all three
        // conditions hold.
        if (mAskForUpdate && DeviceInfo.getAvailableExternalMemorySize() >= MINIMUM_MEM_REQUIRED && DeviceInfo.isInternetConnected()) 
        {
            SharedPreferences prefs = getPreference();

            long curTime = System.currentTimeMillis();

            // With no stored time the default is curTime, which both triggers postponeUpdate and
            // makes timePassed 0.
            long lastUpdate = prefs.getLong(getPreferenceKeyForLastUpdated(), curTime);
            if (curTime == lastUpdate)
                postponeUpdate();
            long timePassed = curTime - lastUpdate;
            long minWait = DAYS_UNTIL_UPDATE * 24L * 3600L * 1000L; // days * 24 hours a day * 3600 seconds in an hour * 1000 ms in a second
            // While DAYS_UNTIL_UPDATE is 0, minWait is 0, so result becomes true unless the clock
            // now reads earlier than the stored time.
            if (timePassed >= minWait)
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onSignal(Object signaler, Comparable<?> signalName, Object[] params)
    {
        // signalName is compared with equals, so only a name equal to the String "onDestroy" stops
        // the threads; each thread reference is null-checked because any of them may be null.
        if (signalName.equals("onDestroy"))
        {
            if (mLoadThread != null)
                mLoadThread.interrupt();
            if (mCheckThread != null)
                mCheckThread.interrupt();
            if (mUpdateThread != null)
                mUpdateThread.interrupt();

            Log.d(TAG, "Stopped all threads upon destroy");
        }
    }

    protected void onUpdateProgressChanged(final int progress, boolean interrupted)
    {
        // Interrupted progress is dropped; otherwise the delegate is called on the main thread.
        if (!interrupted)
        {
            ThreadUtils.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (delegate != null)
                        delegate.onUpdateProgressChanged(ProductItemManager.this, progress);
                }
            });
        }
    }


    // public methods
    public static void sortProductsDataBySaturation(ArrayList<ProductsData> dataArray)
    {
        // Sorts in place, most saturated first, calling getSaturation on every comparison. Equal
        // saturations compare as 0, and Collections.sort is stable, so ties keep their prior
        // order. The asserts reject NaN or infinite values.
        Comparator<ProductsData> comparator = new Comparator<ProductsData>()
        {
            @Override
            public int compare(ProductsData lhs, ProductsData rhs)
            {
                // higher saturation first
                double leftS = getSaturation(lhs.color);
                double rightS = getSaturation(rhs.color);

                AssertUtils.assertOn(NumberUtils.isFinite(leftS), "leftS is " + leftS);
                AssertUtils.assertOn(NumberUtils.isFinite(rightS), "rightS is " + rightS);

                return leftS == rightS ? 0 : (leftS > rightS ? -1 : 1);
            }  
        };
        Collections.sort(dataArray, comparator);
    }

    // main functionalities
    public ArrayList<ProductsData> getProductsDataByCategory(int category)
    {
        // Copies the stored category list so that sorting does not reorder it; a category outside
        // 0..9 throws IndexOutOfBoundsException.
        ArrayList<ProductsData> dataArray = new ArrayList<ProductsData>(mProductDataByCategory.get(category));

        sortProductsDataBySaturation(dataArray);
        
        return dataArray;
    }

    public ArrayList<ProductsData> getProductsDataByKeyword(int category, String keyword)
    {
        ArrayList<ProductsData> filteredData;
        
        if (keyword == null || keyword.length() == 0)
        {
            filteredData = getProductsDataByCategory(category);
        }
        else
        {
            filteredData = new ArrayList<ProductsData>(); 
            // A whitespace-only keyword trims to an empty string, which every field contains, so
            // the whole category comes back sorted.
            String s = keyword.trim().toLowerCase(Locale.US); 
            
            ArrayList<ProductsData> dataArray = mProductDataByCategory.get(category);
            for (ProductsData data : dataArray)
            {
                // Brand, name and shade are lowercased with Locale.US like the keyword, so the
                // substring match ignores case; e.g. "ROSE" matches a shade "Rosewood".
                String brand = data.brand.toLowerCase(Locale.US);
                String name = data.name.toLowerCase(Locale.US);
                String shade = data.shade.toLowerCase(Locale.US); 

                if(brand.contains(s) || name.contains(s) || shade.contains(s))
                    filteredData.add(data);
            }
            sortProductsDataBySaturation(filteredData); 
        }
        
        return filteredData;
    }

    public String[] getProductsBrandsByCategory(int category)
    {  
        // Brands come back in first-seen order, uppercased with Locale.US; the stored spellings
        // stay unchanged.
        ArrayList<String> brands = mBrandNames.get(category);
        int N = brands.size();
        String[] brandStrs = new String[N];
        for (int i=0; i<N; i++)
            brandStrs[i] = brands.get(i).toUpperCase(Locale.US);

        return brandStrs;
    }

    public ArrayList<EColor> getProductsColorByCategory(int category) 
    {  
        ArrayList<EColor> colors = new ArrayList<EColor>();

        // Case labels match regardless of their order, so the lip and blush categories still reach
        // their own block even though default appears before them. Foundation and concealer get 4
        // entries, lip and blush categories 7, and every other category 12.
        switch (category)
        {
            case CATEGORY_FOUNDATION:
            case CATEGORY_CONCELAER:
            {
                colors.add(EColor.LIGHT);
                colors.add(EColor.MEDIUM);
                colors.add(EColor.DARK);
                colors.add(EColor.PINK);
                break;
            }
            default:
            {
                colors.add(EColor.WHITE);
                colors.add(EColor.BLACK);
                colors.add(EColor.GRAY);
                colors.add(EColor.PINK);
                colors.add(EColor.RED);
                colors.add(EColor.ORANGE);
                colors.add(EColor.YELLOW);
                colors.add(EColor.PURPLE);
                colors.add(EColor.BLUE);
                colors.add(EColor.GREEN);
                colors.add(EColor.CYAN);
                colors.add(EColor.BROWN);
                break;
            }
            case CATEGORY_LIPCOLOR:
            case CATEGORY_LIPLINER:
            case CATEGORY_LIPGLOSS:
            case CATEGORY_BLUSH:
            {
                colors.add(EColor.LIGHT);
                colors.add(EColor.DARK);
                colors.add(EColor.PINK);
                colors.add(EColor.RED);
                colors.add(EColor.ORANGE);
                colors.add(EColor.YELLOW);
                colors.add(EColor.PURPLE);
                break;
            }
        }

        return colors;
    }

    public ArrayList<ProductsData> getProductsDataByColor(int category, int color)
    {
        // Copied before sorting so the stored order stays as loaded.
        ArrayList<ProductsData> dataArray = new ArrayList<ProductsData>(mProductDataByCategory.get(category));

        sortProductsDataByColor(dataArray, color);
        
        return dataArray;
    }

    public ArrayList<ProductsData> getProductsDataByBrand(int category, String brand)
    {
        ArrayList<ProductsData> filteredData = new ArrayList<ProductsData>();
        ArrayList<ProductsData> dataArray = mProductDataByCategory.get(category);

        for (ProductsData data : dataArray)
        {
            // Exact match ignoring case; a null brand matches nothing and yields an empty list.
            if (data.brand.equalsIgnoreCase(brand))
            {
                filteredData.add(data);
            }
        }

        sortProductsDataBySaturation(filteredData);
        
        return filteredData;
    }

    // helper functions
    public static double getSaturation(int color)
    {
        // getting min & max
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;
        
        double M = Math.max(Math.max(r, g), b);
        double m = Math.min(Math.min(r, g), b);
        
        double C = (M - m);
        double V = M;
        
        double s = 0;
        if (C != 0)
        {
            s = C / V;
        }    
        
        return s;
    }
    
    public static void sortProductsDataByColor(ArrayList<ProductsData> dataArray, final int refColor)
    {
        Comparator<ProductsData> comparator = new Comparator<ProductsData>()
        {
            @Override
            public int compare(ProductsData lhs, ProductsData rhs)
            {
                // closest to the reference color first
                int refR = (refColor >> 16) & 0xFF;
                int refG = (refColor >> 8) & 0xFF;
                int refB = (refColor) & 0xFF;
                
                int leftR = (lhs.color >> 16) & 0xFF;
                int leftG = (lhs.color >> 8) & 0xFF;
                int leftB = (lhs.color) & 0xFF;
                
                int rightR = (rhs.color >> 16) & 0xFF;
                int rightG = (rhs.color >> 8) & 0xFF;
                int rightB = (rhs.color) & 0xFF;
                
                int leftDiff = (leftR - refR)*(leftR - refR) + (leftG - refG)*(leftG - refG) + (leftB - refB)*(leftB - refB);
                int rightDiff = (rightR - refR)*(rightR - refR) + (rightG - refG)*(rightG - refG) + (rightB - refB)*(rightB - refB);
                
                return leftDiff == rightDiff ? 0 : (leftDiff < rightDiff ? -1 : 1);
            }  
        };

        
        Collections.sort(dataArray, comparator);
    }



    protected int getProductCategoryInt(String category) 
    {
        // Matches the JSON category string ignoring case and returns -1 for anything else, which
        // the loader treats as unknown; a null category throws NullPointerException.
        int product = -1;
        
        if (category.equalsIgnoreCase("eyeshadow")) {
            product = ProductItemManager.CATEGORY_EYESHADOW;
        }
        else if (category.equalsIgnoreCase("eyeliner")) {
            product = ProductItemManager.CATEGORY_EYELINER;
        }
        else if (category.equalsIgnoreCase("mascara")) {
            product = ProductItemManager.CATEGORY_MASCARA;
        }
        else if (category.equalsIgnoreCase("eyebrows")) {
            product = ProductItemManager.CATEGORY_EYEBROWS;
        }
        else if (category.equalsIgnoreCase("lipcolor")) {
            product = ProductItemManager.CATEGORY_LIPCOLOR;
        }
        else if (category.equalsIgnoreCase("lipgloss")) {
            product = ProductItemManager.CATEGORY_LIPGLOSS;
        }
        else if (category.equalsIgnoreCase("lipliner")) {
            product = ProductItemManager.CATEGORY_LIPLINER;
        }
        else if (category.equalsIgnoreCase("foundation")) {
            product = ProductItemManager.CATEGORY_FOUNDATION;
        }
        else if (category.equalsIgnoreCase("concealer")) {
            product = ProductItemManager.CATEGORY_CONCELAER;
        }
        else if (category.equalsIgnoreCase("blush")) {
            product = ProductItemManager.CATEGORY_BLUSH;
        }
        
        return product;
    }

    protected int validateColor(int c)
    {
        // Clamps to 0..255, e.g. -5 becomes 0 and 300 becomes 255.
        if (c > 255)
            c = 255;
        if (c < 0)
            c = 0;
        return c;
    }


    private boolean addBrand(int category, String brand)
    {
        // A linear scan compares names ignoring case, so "Brand" and "BRAND" count once and the
        // first spelling is kept; the method returns whether the brand was new.
        ArrayList<String> brands = mBrandNames.get(category);

        boolean contain = false, added = false;
        for (String name : brands)
        {
            if (name.equalsIgnoreCase(brand))
            {
                contain = true;
                break;
            }
        }

        if (!contain)
        {
            brands.add(brand);

            added = true;
        }
        
        return added;
    }
}
