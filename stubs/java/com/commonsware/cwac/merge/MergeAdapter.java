/*
 * Stand-in for com.commonsware.cwac.merge.MergeAdapter, an outside list-adapter library that is
 * not in this checkout. Only what TingPlazaVoteDetailView uses is here: new MergeAdapter(),
 * addView(View) and addAdapter(ListAdapter), plus the ListAdapter members a ListView calls. It
 * shows its pieces one after another in the order they were added; a view added alone is one
 * row that cannot be clicked. Each added adapter keeps its own positions and view types, and a
 * change in one of them refreshes the whole list.
 */
package com.commonsware.cwac.merge;

import java.util.ArrayList;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class MergeAdapter extends BaseAdapter {
    private final ArrayList<ListAdapter> mPieces = new ArrayList<ListAdapter>();

    /**
     * Only onChanged is passed on; a piece's onInvalidated is dropped here, whereas the library's
     * MergeAdapter also forwards it as notifyDataSetInvalidated.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
    }

    public void addView(View view) {
        addAdapter(new SingleViewAdapter(view));
    }

    public int getCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getCount();
        }
        return total;
    }

    public Object getItem(int position) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    public long getItemId(int position) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    /**
     * One fixed view as a one-row adapter that cannot be clicked.
     */
    private static class SingleViewAdapter extends BaseAdapter {
        private final View mView;

        SingleViewAdapter(View view) {
            mView = view;
        }

        public int getCount() {
            return 1;
        }

        public Object getItem(int position) {
            return mView;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return mView;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
