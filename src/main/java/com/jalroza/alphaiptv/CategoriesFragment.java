/*
 * Shows categories as a grid of image tiles and opens the next screen when one is tapped.
 * onCreateView reads the MODE, PARENT_ID and IS_CHILD arguments, picks a column count from the
 * screen size class and computes the cell size. It then calls loadCategories, which fills the
 * shared categories list and installs a new adapter. The adapter reads that list directly, and
 * each view holder loads its image either from a URL through Volley or from inline Base64. A tap
 * starts ChannelsActivity in mode 0 or MoviesListActivity otherwise, passing the category id and
 * name.
 */
package com.jalroza.alphaiptv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment
{

    /**
     * showCategories replaces this with a new instance each time it runs.
     */
    private CategoriesAdapter adapter;
    AdapterView.OnItemClickListener onItemClickListener;
    private ContentHelper localHelper;
    /**
     * Cell size in pixels. It is set in onCreateView before loading, so each view holder can read
     * it when it is built.
     */
    int itemWidth,itemHeight;
    RequestManager requestManager;
    ImageLoader imageLoader;
    /**
     * In mode 1 this holds every category the loader returned, locked ones included, while
     * categories keeps only the unlocked ones.
     */
    public List<Category> filteredCategories;
    private int mode;
    /**
     * Stays 0 unless the arguments set IS_CHILD. Mode 0 loads the children of this id.
     */
    private int parentId = 0;
    private Boolean isChild = false;
    private Context context = null;
    private RecyclerView categoriesList;
    /**
     * The adapter reads this field on every count and bind. The grid therefore follows changes to
     * it only after a new adapter is set or a change is notified.
     */
    public List<Category>  categories;

    /**
     * Adapter with a single view type over the fragment's categories field. onCreateViewHolder and
     * onBindViewHolder forward to the typed helpers below.
     */
    public class CategoriesAdapter extends RecyclerView.Adapter
    {

        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {

            public ImageView imageView;
            public TextView titleView;
            public Category category;


            /**
             * Mode 0 opens ChannelsActivity and any other mode opens MoviesListActivity. Both
             * receive the category id and name, and the id is also stored in
             * MyApplication.selectedCategoryId.
             */
            @Override
            public void onClick(View view)
            {

                Intent intent;

                if(mode == 0)
                {
                    intent = new Intent(CategoriesFragment.this.getActivity().getApplicationContext(),ChannelsActivity.class);
                }
                else
                {
                    intent = new Intent(CategoriesFragment.this.getActivity().getApplicationContext(),MoviesListActivity.class);
                }


                intent.putExtra("PARENT_CATEGORY",category.id);
                intent.putExtra("PARENT_NAME",category.name);
                MyApplication.selectedCategoryId = category.id;
                CategoriesFragment.this.startActivity(intent);

            }

            /**
             * Sizes the cell's FrameLayout from itemWidth and itemHeight, with 10-pixel top and
             * bottom margins. That frame, not the root view, is the focus and click target.
             */
            public CategoryViewHolder(View itemView)
            {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                titleView = itemView.findViewById(R.id.txt_name);
                final FrameLayout layout = itemView.findViewById(R.id.holder);
                layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // The title is marked selected when focus arrives, and it is not cleared
                        // when focus leaves.
                        if(hasFocus)
                        {
                            titleView.setSelected(true);
                        }
                    }
                });
                FrameLayout.LayoutParams  params = new  FrameLayout.LayoutParams (itemWidth, itemHeight);
                params.setMargins(0,10,0,10);
                layout.setLayoutParams(params);
                layout.setOnClickListener(this);
            }

            /**
             * The category is stored before the image request starts, so the listener's URL check
             * compares against the category this cell shows now.
             */
            public void bind(Category category)
            {
                titleView.setVisibility(View.VISIBLE);
                this.category = category;
                titleView.setText(category.name);
                String url = category.image;
                // A source starting with "http" (https too) is fetched with Volley. Anything else
                // is treated as inline Base64, and a failed decode clears imageView.
                if(url.startsWith("http"))
                {
                    imageLoader = requestManager.getImageLoader();
                    imageLoader.get(url,
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    // Volley can call this first with a null bitmap while the
                                    // fetch is pending; that clears the image until the real
                                    // response arrives. A response for a category the cell no
                                    // longer shows is dropped.
                                    if (response.getRequestUrl().equals(CategoryViewHolder.this.category.image)) {
                                        imageView.setImageBitmap(response.getBitmap());
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                }
                else
                {
                    // not a URL: the image is embedded as Base64 data
                    try
                    {
                        byte[] decodedBytes = Base64.decode(url, Base64.DEFAULT);
                        Bitmap bm = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                        imageView.setImageBitmap(bm);
                    }
                    catch (Exception e){
                        imageView.setImageBitmap(null);
                    }
                }
            }
        }

        /**
         * The view is inflated without being attached to the parent, because RecyclerView adds it
         * itself.
         */
        public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.categories_list_item, parent, false);
            return new CategoryViewHolder(view);
        }

        public void bindCategoryViewHolder(CategoryViewHolder holder, final int position) {
            holder.bind(categories.get(position));



        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindCategoryViewHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryViewHolder(parent, viewType);
        }
    }

    /**
     * Null until onCreateView runs. After that it is an empty list unless mode 1 loading has
     * filled it.
     */
    public List<Category> getFilteredCategories()
    {
        return filteredCategories;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * onCreateView assigns a fresh empty list, so a list passed here before the view exists is
     * replaced.
     */
    public void setCategories(List<Category> categories)
    {
        this.categories = categories;
    }


    /**
     * Mode 0 reads synchronously from MyApplication.contentHelper using parentId. Mode 1 fetches
     * with CategoriesLoader and fills the grid in the callback. Any other mode loads nothing, and
     * an exception thrown while starting either path is caught here without a message.
     */
    private void loadCategories()
    {
        try
        {
            if(mode == 0)
            {
                categories = MyApplication.contentHelper.getCategories(parentId);
                showCategories(categories);
            }
            else if(mode == 1)
            {
                CategoriesLoader loader = new CategoriesLoader();
                loader.setCallback(new CategoriesLoader.Callback()
                {
                    @Override
                    public void onCategoriesLoaded(List<Category> categories)
                    {
                        Log.i("Categories",categories.size()+"");
                        // The callback parameter shadows the field. The loop below appends only
                        // the items with locked == 0 to the field, which starts empty from
                        // onCreateView.
                        filteredCategories = categories;
                        for(Category c : filteredCategories)
                        {

                            Log.i("LOCKED",c.name);
                            if(c.locked == 0) {
                                CategoriesFragment.this.categories.add(c);
                            }
                        }
                        showCategories(categories);


                    }
                });
                loader.load();
            }

        }
        catch (Exception e)
        {

        }
    }

    /**
     * The argument is not read: the new adapter shows the fragment's categories field, so in mode
     * 1 only the unlocked categories appear.
     */
    private void showCategories(List<Category> categories)
    {

            adapter = new CategoriesAdapter();
            categoriesList.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Column count: 3 on small screens, 7 on large ones, and 4 on normal or any other size
        // class, such as extra large or undefined.
        int spanCount = 3;
        Bundle bundle = this.getArguments();
        mode = bundle.getInt("MODE");

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        Bundle args = getArguments();
        // parentId is taken only when IS_CHILD is true.
        if(args != null)
        {
            int parentId = args.getInt("PARENT_ID");
            Boolean isChild = args.getBoolean("IS_CHILD");

            if(isChild)
            {
                this.parentId = parentId;
                this.isChild = isChild;
            }
        }

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            spanCount = 7;
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            spanCount = 4;

        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            spanCount = 4;
        }



        localHelper = new ContentHelper();


        categoriesList = rootView.findViewById(R.id.categoriesList);
        // A vertical grid with spanCount columns.
        categoriesList.setLayoutManager(new GridLayoutManager(getActivity(), spanCount, LinearLayoutManager.VERTICAL, false));
        requestManager = RequestManager.getInstance();
        imageLoader = requestManager.getImageLoader();
        categories = new ArrayList<Category>();
        filteredCategories  = new ArrayList<Category>();

        // Mouse wheel events scroll the grid by a fixed 50 pixels per event: a negative vertical
        // axis scrolls down, anything else scrolls up. The listener returns true for every generic
        // event, pointer or not, which keeps the RecyclerView's own handling from running.
        categoriesList.setOnGenericMotionListener(new View.OnGenericMotionListener()
        {
            @Override
            public boolean onGenericMotion(View view, MotionEvent motionEvent) {
                if((motionEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
                {
                    switch (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_SCROLL:
                            if(motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL)<0)
                            {
                                //Down scroll
                                categoriesList.scrollBy(0, 50);

                            }
                            else
                            {
                                //Up scroll
                                categoriesList.scrollBy(0, -50);

                            }
                            break;

                        default:
                            break;
                    }
                }
                return true;
            }
        });

        // Cells share 80% of the screen width minus 8 margins of 10 pixels. Example with a
        // 1920-pixel screen and 7 columns: menuWidth is 1536, itemWidth is (1536 - 80) / 7 = 208,
        // and itemHeight is (int) 249.6 = 249.
        int margin = 10;
        int menuWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels*0.8);
        itemWidth = (menuWidth-(8*margin))/spanCount;
        itemHeight = (int) (itemWidth*1.2);

        // This runs after the sizes are set, because view holders read itemWidth and itemHeight
        // when they are built.
        loadCategories();

        return rootView;

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
