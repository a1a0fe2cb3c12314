/*
 * Runs the database layer against Robolectric's application context. Each test first stores one
 * car through DBInterface, then writes records tied to that car's id and reads them back through
 * DbPojoFetcher or a DBInterface query. A fueling needs a common-table row first: its id is handed
 * to insertFueling, and the history walk then finds the fueling under that common row. The
 * odometer test adds two such pairs one millisecond apart and expects the later one's mileage.
 */
package com.selletra.pro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selletra.pro.addrecord.FuelingRecordItem;
import com.selletra.pro.db.pojo.DayRecord;
import com.selletra.pro.db.pojo.IRecordPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Year;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBInterfaceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores one fixed car and returns the id that insertRecordCar gives back. The tests use that
     * id as the car of every record they add and as the key for fetchCar.
     */
    private long saveCar() {
        Car car = new Car(new Brand(7, "Brand"), new Model(8, 7, "Model"), new Year(9, 2015),
                "note", 75, new Engine(3, "1.6", 1600, 1));
        return DBInterface.insertRecordCar(context, car);
    }

    @Test
    public void savedCarIsReadBack() {
        long carId = saveCar();

        Car car = DbPojoFetcher.fetchCar(context, carId);

        assertNotNull(car);
        assertEquals("Brand", car.getBrand().getName());
        assertEquals("Model", car.getModel().getName());
        assertEquals(2015, car.getYear().getYear());
        assertEquals(1600, car.getEngine().getDisplacement());
        assertEquals("note", car.getComments());
    }

    @Test
    public void savedFuelingIsReadBackInHistory() {
        long carId = saveCar();
        long time = 1700000000000L;
        // The common row is written first because its id is what the fueling row is stored under.
        // The later check on read.getCommonPojo().getId() tests that this link survives the read.
        long commonId = DBInterface.insertRecordCommonTable(context, DBInterface.getSessionIDForTime(context, time),
                Journal.FileType.FUELING.name(), time, null, "/fl/1700000000000.txt", "test", carId, "custom", 6);
        FuelingRecordItem item = new FuelingRecordItem("Station", "comment", "12345", time, "95", "40", 50.1, 30.2,
                "1.5", false, "EUR", true, "Main street", null, carId);
        // insertFueling reports failure as -1, so any other value means a row was written.
        assertTrue(DBInterface.insertFueling(context, item, commonId) != -1);

        FuelingRecordItem read = null;
        // Walks every day and every record of the whole history. The last FuelingRecordItem met is
        // kept, and this test inserts only one.
        for (DayRecord day : DbPojoFetcher.getHistory(context, null, null, DbPojoFetcher.CAR_STATE_ALL)) {
            for (IRecordPojo record : day.getRecordPogos()) {
                if (record instanceof FuelingRecordItem) {
                    read = (FuelingRecordItem) record;
                }
            }
        }

        assertNotNull(read);
        assertEquals(commonId, read.getCommonPojo().getId());
        assertEquals("Station", read.getName());
        assertEquals("40", read.getLiterCount());
        assertEquals("12345", read.getMileage());
        assertTrue(read.isFullTank());
    }

    @Test
    public void odometerComesFromTheNewestRecord() {
        long carId = saveCar();
        long time = 1700000000000L;
        long commonId = DBInterface.insertRecordCommonTable(context, DBInterface.getSessionIDForTime(context, time),
                Journal.FileType.FUELING.name(), time, null, "/fl/1.txt", "test", carId, "custom", 6);
        DBInterface.insertFueling(context, new FuelingRecordItem("A", null, "1000", time, "95", "40", 0, 0,
                "1.5", false, "EUR", true, null, null, carId), commonId);
        // The second record is one millisecond later and has mileage 1500 against 1000, so 1500 is
        // the value expected below.
        long newerId = DBInterface.insertRecordCommonTable(context, DBInterface.getSessionIDForTime(context, time + 1),
                Journal.FileType.FUELING.name(), time + 1, null, "/fl/2.txt", "test", carId, "custom", 6);
        DBInterface.insertFueling(context, new FuelingRecordItem("B", null, "1500", time + 1, "95", "40", 0, 0,
                "1.5", false, "EUR", true, null, null, carId), newerId);

        // The mileage, stored as the string "1500", comes back as a double and is compared with a
        // tolerance of 0.001.
        assertEquals(1500.0, DBInterface.getCurrentOdometerValue(context, carId), 0.001);
    }
}
