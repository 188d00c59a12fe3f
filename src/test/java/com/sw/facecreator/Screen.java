/*
 * Test helper that starts MainActivity and waits for its background work. start and settle wait on
 * the activity's private pendingFutures set, reached by reflection, then run the main looper so
 * that what the loads posted reaches the list. settle also lays the list out again so tests can
 * find bound rows. waitFor polls a condition for work that has no future to wait on, such as saves
 * and shares.
 */
package com.sw.facecreator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as Robolectric's phone does, and waits for the work it hands to its
 * executor.
 */
class Screen
{
    static MainActivity start()
    {
        // setup takes the activity through create, start and resume and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Waits for the running list loads, then runs what they posted to the main thread. A load
     * ends by putting the null past the last item into the cache, which throws, so only its end
     * is awaited here; the list shows what it loaded.
     */
    static void settle(MainActivity activity)
    {
        awaitLoads(activity);
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measures and lays out at the list's current size, so rows for newly arrived items get
        // bound without a real frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Waits for the running list loads without running the main thread. */
    @SuppressWarnings("unchecked")
    static void awaitLoads(MainActivity activity)
    {
        try
        {
            Field field = MainActivity.class.getDeclaredField("pendingFutures");
            field.setAccessible(true);
            // Iterates over a copy, so loads added or removed meanwhile don't disturb the loop.
            for (Future<?> future : new ArrayList<>((Set<Future<?>>) field.get(activity)))
            {
                try
                {
                    // Waits up to 10 seconds each; a timeout is not caught here and ends as the
                    // AssertionError below, while cancelled and failed loads are skipped.
                    future.get(10, TimeUnit.SECONDS);
                } catch (CancellationException | ExecutionException ignored)
                {
                }
            }
        } catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for work on the executor. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 500 rounds of 10 ms, about five seconds, running the looper after each sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int color(Object slot) throws ReflectiveOperationException
    {
        // The field must be declared on the object's own class, since getDeclaredField skips
        // superclasses.
        Field field = slot.getClass().getDeclaredField("color");
        field.setAccessible(true);
        return field.getInt(slot);
    }
}
