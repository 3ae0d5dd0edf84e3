/*
 * Feeds a ViewPager with one page per entry of a caller-supplied list, inflating the given layout
 * for each page. ListItem entries fill up to four text views and an icon, hiding any view whose
 * value is null; any other entry gets a blank View so the page count still matches the list. Each
 * page's view is also its key, which is why isViewFromObject compares by identity and destroyItem
 * removes that same object from the container. Titles come from the ListItem text. No pager state
 * is saved or restored.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * The Class InfoPagerAdapter.
 */
public class InfoPagerAdapter extends PagerAdapter {
        
        /** The context. */
        private Context context;
        
        /** The items. */
        private List<Object> items;

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
                // The list is read live, so the count follows later edits to the caller's list;
                // the pager only notices them after notifyDataSetChanged.
                return items.size();
        }

        /** The layout res. */
        private int layoutRes;

        /** The fragment. */
        private Fragment fragment;

        /** The title. */
        private String title;

        /**
         * Instantiates a new info pager adapter.
         *
         * @param context
         *            the context
         * @param items
         *            the items
         * @param layoutRes
         *            the layout res
         */
        public InfoPagerAdapter(final Context context, final List<Object> items,
                        final int layoutRes) {
                // Delegates with a null fragment and a null title.
                this(context, items, layoutRes, null, null);
        }

        /**
         * Instantiates a new info pager adapter.
         *
         * @param context
         *            the context
         * @param items
         *            the items
         * @param layoutRes
         *            the layout res
         * @param fragment
         *            the fragment
         * @param title the title
         */
        public InfoPagerAdapter(final Context context, final List<Object> items,
                        final int layoutRes, final Fragment fragment, String title) {
                this.context = context;
                // Only the reference is stored, so getCount, getPageTitle and instantiateItem all
                // see the caller's current list contents.
                this.items = items;
                this.layoutRes = layoutRes;
                this.fragment = fragment;
                this.title = title;
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#getPageTitle(int)
         */
        @Override
        public CharSequence getPageTitle(final int position) {
                // Must use the same position as instantiateItem, so a page and its tab label refer
                // to the same entry.
                final Object object = items.get(position);
                if(object instanceof ListItem) {
                        return ((ListItem) object).getText();
                } else {
                        // Entries that are not ListItem get an empty title rather than null.
                        return "";
                }
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#destroyItem(android.view.View, int, java.lang.Object)
         */
        @Override
        public void destroyItem(final View container, final int position,
                        final Object object) {
                ((ViewPager) container).removeView((View) object);
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#startUpdate(android.view.View)
         */
        @Override
        public void startUpdate(final View view) {
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

                final LayoutInflater inflater = LayoutInflater.from(context);
                // With a null root, the layout_* attributes on the layout's root element are not
                // applied by the inflater; the view is attached to the container below instead.
                final View itemView = inflater.inflate(layoutRes, null);

                // Any of these lookups returns null when the layout lacks that id; setTextOrHide
                // and the icon null check tolerate this, so a layout may omit any of the five
                // views.
                final TextView text = (TextView) itemView.findViewById(com.melvovio.deutschepostag36783.R.id.text);
                final TextView sub1 = (TextView) itemView.findViewById(com.melvovio.deutschepostag36783.R.id.sub1);
                final TextView sub2 = (TextView) itemView.findViewById(com.melvovio.deutschepostag36783.R.id.sub2);
                final TextView sub3 = (TextView) itemView.findViewById(com.melvovio.deutschepostag36783.R.id.sub3);
                final ImageView icon = (ImageView) itemView.findViewById(com.melvovio.deutschepostag36783.R.id.icon);

                final Object object = items.get(position);
                if(object instanceof ListItem) {
                        final ListItem item = (ListItem) object;

                        // Every page is freshly inflated, so only the null case needs handling: a
                        // null value hides its view, and a non-null value (even "") is shown.
                        setTextOrHide(text, item.getText());
                        setTextOrHide(sub1, item.getSub1());
                        setTextOrHide(sub2, item.getSub2());
                        setTextOrHide(sub3, item.getSub3());

                        if(icon != null) {
                                // Clears any drawable from the layout before the image is loaded
                                // or the icon is hidden.
                                icon.setImageDrawable(null);
                                if(item.getImageUrl() != null) {
                                        // Loading the remote image is left to ImageUtil.showImage;
                                        // without a URL the icon is removed from the layout with
                                        // GONE.
                                        ImageUtil.showImage(icon, item.getImageUrl());
                                } else {
                                        icon.setVisibility(View.GONE);
                                }
                        }

                        // ViewPager expects instantiateItem to add the page to the container
                        // itself; the returned view is the key later passed to destroyItem and
                        // isViewFromObject.
                        container.addView(itemView);

                        return itemView;
                }
                // A placeholder keeps every position backed by a real view, so position and key
                // stay paired even for non-ListItem entries.
                final View empty = new View(context);
                container.addView(empty);
                return empty;
        }

        /**
         * Sets the text or hide.
         *
         * @param textView
         *            the text view
         * @param text
         *            the text
         */
        private void setTextOrHide(final TextView textView, final String text) {
                // A null view means the layout has no such field, so the text is skipped.
                if(textView != null) {
                        if(text == null) {
                                textView.setVisibility(View.GONE);
                        } else {
                                textView.setText(text);
                        }
                }
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#finishUpdate(android.view.View)
         */
        @Override
        public void finishUpdate(final View container) {
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
         */
        @Override
        public boolean isViewFromObject(final View arg0, final Object arg1) {
                // Works because instantiateItem returns the page view itself as the key.
                return arg0 == arg1;
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#saveState()
         */
        @Override
        public Parcelable saveState() {
                // Returning null saves nothing, and restoreState below ignores its input, so pages
                // are rebuilt from the list after recreation.
                return null;
        }

        /* (non-Javadoc)
         * @see androidx.viewpager.widget.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
         */
        @Override
        public void restoreState(final Parcelable arg0, final ClassLoader arg1) {
        }

}
