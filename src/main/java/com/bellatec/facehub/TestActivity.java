/*
 * Shows a fixed twelve-cell grid of RandomItem views and two buttons that switch every cell
 * between showShifting and hideShifting. Each button sets one flag on the adapter and calls
 * notifyDataSetChanged. The grid then rebinds each visible cell through getView, which reads the
 * flag.
 */
package com.bellatec.facehub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bellatec.facehub.yardField.Random.RandomItem;
import com.facebook.drawee.backends.pipeline.Fresco;

import in.srain.cube.util.LocalDisplay;

public class TestActivity extends FragmentActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco is set up before setContentView so any drawee views in the inflated layouts find
        // it initialized.
        Fresco.initialize(this);
        LocalDisplay.init(this);

        setContentView(R.layout.a_activity_test);

        context = this;

        GridView gridView = (GridView) findViewById(R.id.random_grid_demo);
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);

        View start = findViewById(R.id.start);
        View stop = findViewById(R.id.stop);

        // Each button gets its own OnTouchEffect1 instance, alongside the click listeners set
        // below.
        start.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        stop.setOnTouchListener(new HelpMethods.OnTouchEffect1());

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setShowShade(true);
                adapter.notifyDataSetChanged();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setShowShade(false);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Assigned in onCreate before any click can reach the listeners that use it.
     */
    GridAdapter adapter;


    class GridAdapter extends BaseAdapter{

        private boolean showShade = false;
        private void setShowShade(boolean showShade){
            this.showShade = showShade;
        }

        @Override
        public int getCount() {
            // The count is fixed at 12. getItem and getItemId return placeholders because no data
            // backs the cells.
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their old state, so the shading must be set on every bind rather
            // than only on inflation.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.random_grid_item,parent,false);
            }
            RandomItem ri = (RandomItem)convertView.findViewById(R.id.random_porthole_item);

            if(showShade)
                ri.showShifting();
            else
                ri.hideShifting();



            return convertView;
        }
    }


}
