package com.seldevel.niduscontrol.fragment_widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.values_data.WeightSystem;
import com.seldevel.niduscontrol.widget.WidgetWeightSystemActivity;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

/**
 * Fragment qui affiche un graphique du suivi pondéral.
 * Le graphique est réalisé grâce à la bibliothèque GraphView.
 */
public class GraphWeightFrag extends Fragment {

    /**
     * Stays null when the activity has no current system; the graph is then left empty.
     */
    WeightSystem weightSystem = null;

    /**
     * Créée les données nécessaires à l'affichage du graphique.
     * Ce graphique contient 4 séries : pour poids faible, moyen, haut et le poids substitué.
     * @param inflater Charge la vue
     * @param container Propriété de la vue parent
     * @param savedInstanceState Précédent bundle
     * @return Vue du graphique
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Réupère la vue
        View rootView = inflater.inflate(R.layout.frag_weight_graph, container, false);
        weightSystem = ((WidgetWeightSystemActivity) getActivity()).getCurrentWeightSystem(); //Récupère le système courrant
        if (weightSystem != null) {
            // Days run from 0 to currentDay inclusive, giving currentDay + 1 points per series;
            // getRegisters() needs at least that many entries.
            long currentDay = weightSystem.getCurrentDay();
            //Récupération des données (sous la forme de tableaux de DataPoint)
            DataPoint[] dataHigh = new DataPoint[(int)currentDay + 1];
            DataPoint[] dataLow = new DataPoint[(int)currentDay + 1];
            DataPoint[] dataAverage = new DataPoint[(int)currentDay + 1];
            DataPoint[] dataTable = new DataPoint[(int)currentDay + 1];
            // The Y bound follows only the high and body weights, so low and average bars are
            // assumed to stay below them.
            float maxDataY = 0;
            //Chargement des données
            for (int i = 0; i <= currentDay; i++) {
                // Stored weights are integers divided by the register's own scale; e.g. 12345 with
                // scale 10 gives 1234.5.
                if (((float)weightSystem.getRegisters().get(i).getHighWeight() / (float)weightSystem.getRegisters().get(i).getScale()) > maxDataY) {
                    maxDataY = ((float)weightSystem.getRegisters().get(i).getHighWeight() / (float)weightSystem.getRegisters().get(i).getScale());
                }
                if (((float)weightSystem.getRegisters().get(i).getBodyWeight() / (float)weightSystem.getRegisters().get(i).getScale()) > maxDataY) {
                    maxDataY = ((float)weightSystem.getRegisters().get(i).getBodyWeight() / (float)weightSystem.getRegisters().get(i).getScale());
                }
                dataHigh[i] = new DataPoint(i, (float)weightSystem.getRegisters().get(i).getHighWeight() / (float)weightSystem.getRegisters().get(i).getScale());
                dataLow[i] = new DataPoint(i, (float)weightSystem.getRegisters().get(i).getLowWeight() / (float)weightSystem.getRegisters().get(i).getScale());
                dataAverage[i] = new DataPoint(i, (float)weightSystem.getRegisters().get(i).getMeasuredWeight() / (float)weightSystem.getRegisters().get(i).getScale());
                dataTable[i] = new DataPoint(i, (float)weightSystem.getRegisters().get(i).getBodyWeight() / (float)weightSystem.getRegisters().get(i).getScale());
            }
            //Charge la vue du graphique
            GraphView graph = (GraphView) rootView.findViewById(R.id.graph);
            //Spécification des des bornages du graphique
            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setMinX(0);
            graph.getViewport().setYAxisBoundsManual(true);
            graph.getViewport().setMinY(0);
            int maxX;
            // Rounds the day count up to a multiple of 4: currentDay 5 gives 6 points and maxX 8,
            // while exactly 8 points gives 8.
            for (maxX = 0; maxX < (int)(currentDay + 1); maxX += 4) {}
            int maxY = 0;
            // Rounds the top weight up to a multiple of 500: 1234.5 gives 1500, and a maximum of 0
            // leaves maxY at 0.
            for (; maxY < maxDataY; maxY += 500) {}
            graph.getViewport().setMaxX(maxX);
            graph.getViewport().setMaxY(maxY);
            //Mise en forme
            graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
            graph.getLegendRenderer().setVisible(true);
            graph.getLegendRenderer().setFixedPosition(10, 10);
            graph.getLegendRenderer().setSpacing(20);
            graph.getLegendRenderer().setBackgroundColor(Color.rgb(220, 220, 220));
            //Ajout de la série : poids faible
            BarGraphSeries<DataPoint> dataSeriesLow = new BarGraphSeries<>(dataLow);
            dataSeriesLow.setColor(Color.BLUE);
            // Spacing 50 leaves half of each bar slot empty, so the three bar series overlap on
            // each day rather than stacking.
            dataSeriesLow.setSpacing(50);
            dataSeriesLow.setTitle(getString(R.string.weight_graph_series_low));
            graph.addSeries(dataSeriesLow);
            //Ajout de la série : poids moyen
            BarGraphSeries<DataPoint> dataSeriesAverage = new BarGraphSeries<>(dataAverage);
            dataSeriesAverage.setColor(Color.GREEN);
            dataSeriesAverage.setSpacing(50);
            dataSeriesAverage.setTitle(getString(R.string.weight_graph_series_average));
            graph.addSeries(dataSeriesAverage);
            //Ajout de la série : poids haut
            BarGraphSeries<DataPoint> dataSeriesHigh = new BarGraphSeries<>(dataHigh);
            dataSeriesHigh.setColor(Color.RED);
            dataSeriesHigh.setSpacing(50);
            dataSeriesHigh.setTitle(getString(R.string.weight_graph_series_high));
            graph.addSeries(dataSeriesHigh);
            //Ajout de la série : poids substitué
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            float logicalDensity = displaymetrics.density;
            //Conversion DP (SP) PX
            LineGraphSeries<DataPoint> dataSeriesTable = new LineGraphSeries<>(dataTable);
            dataSeriesTable.setColor(Color.GRAY);
            dataSeriesTable.setDrawDataPoints(true);
            // The density is truncated to an int before scaling: density 2.75 gives radius 6 px
            // and thickness 4 px, and a density below 1 gives 0.
            dataSeriesTable.setDataPointsRadius((int)logicalDensity * 3);
            dataSeriesTable.setThickness((int)logicalDensity * 2);
            dataSeriesTable.setTitle(getString(R.string.weight_graph_series_table));
            graph.addSeries(dataSeriesTable);
        }
        //Retourne la vue du fragment
        return rootView;
    }
}
