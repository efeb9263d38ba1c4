package cn.briletia.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.briletia.common.exception.APIException;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;
import cn.briletia.martin.model.json.PaymentStatus;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.recall.ReCallResult;
import cn.briletia.violation.model.beans.roll.UserRollNum;
import cn.briletia.violation.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.violation.model.beans.ticket.TicketModel;
import cn.briletia.violation.model.beans.ticket.TicketNumberVerify;
import cn.briletia.violation.model.beans.ticket.TicketPaymentOrder;
import cn.briletia.violation.model.beans.roll.UserRollNumList;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;
import cn.briletia.violation.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.QueryDrivingLicenseResponse;
import cn.briletia.violation.model.beans.violation.vio.UnPaidViolationInfo;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentOrder;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentVehicleList;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The violation part's requests (ApiRequests and the part's beans) against the server stand-in:
 * licence points, paying a vehicle's fines, a ticket by its number, the plate lottery,
 * recall by VIN.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationServicesHostTest {

    private static final long DAY = 24 * 60 * 60;

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private JsonObject recordViolation(String plate, String licenseId, int fine, int points, long time, boolean handled) {
        JsonObject v = new JsonObject();
        v.addProperty("license_plate_num", plate);
        v.addProperty("driver_license_id", licenseId);
        v.addProperty("violation_fine", fine);
        v.addProperty("violation_points", points);
        v.addProperty("violation_time", time);
        v.addProperty("violation_handled", handled);
        return host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", v);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void licencePointsCountOnlyTheCurrentScoringYear() throws Exception {
        String id = "110101199001011234";
        recordViolation("京A12345", id, 200, 6, now() - 400 * DAY, true);
        recordViolation("京A12345", id, 100, 3, now() - 5 * DAY, false);
        recordViolation("京A12345", "110101199001015678", 50, 1, now() - 5 * DAY, false);

        DriverLicense license = new DriverLicense();
        license.setDriver_license_id(id);
        license.setDocument_num("110012345678");
        license.setReceive_time(now() - 740 * DAY);
        DriverLicense saved = ApiRequests.saveDriverLicense(license).execute();

        DriverLicense queried = ApiRequests.queryDriverLicensePoints(saved.getRow_id()).execute();
        assertEquals(3, queried.getPoints());
        assertTrue(queried.getNext_clean_time() > now() && queried.getNext_clean_time() <= now() + 366 * DAY);

        license.setDocument_num("12345");
        try {
            ApiRequests.saveDriverLicense(license).execute();
            fail("a licence with a short document number was accepted");
        } catch (APIException e) {
            assertEquals(2002, e.getError().code);
        }
    }

    @Test
    public void theLicenceCheckWeighsTheTicketsPointsAgainstTheOwnersLicence() throws Exception {
        JsonObject license = new JsonObject();
        license.addProperty("driver_license_id", "110101199001011237");
        license.addProperty("document_num", "110100123456");
        host.store().insert(ViolationRoutes.DRIVER_LICENSES, "row_id", license);
        recordViolation("京B99999", "110101199001011237", 200, 4, now() - 30 * DAY, true);
        ViolationTicket ticket = new ViolationTicket();
        ticket.setViolation_id(recordViolation("京A12345", "", 200, 6, now() - DAY, false).get("violation_id").getAsInt());
        QueryDrivingLicenseResponse ok = ApiRequests.submitDrivingLicenseQuery(1, "110101199001011237", "110100123456", java.util.List.of(ticket)).execute();
        assertEquals(QueryDrivingLicenseResponse.OrderDrivingLicenseStatus.OK, ok.getStatus());
        assertEquals(4, ok.getCurrent_points());
        assertEquals(6, ok.getNeed_points());
        recordViolation("京B99999", "110101199001011237", 200, 1, now() - 20 * DAY, true);
        QueryDrivingLicenseResponse insufficient = ApiRequests.submitDrivingLicenseQuery(1, "110101199001011237", "110100123456", java.util.List.of(ticket)).execute();
        assertEquals(QueryDrivingLicenseResponse.OrderDrivingLicenseStatus.INSUFFICIENT, insufficient.getStatus());
        assertEquals(1, insufficient.getLeft_points());
    }

    @Test
    public void finesInAnOrderLeaveThePayableTotalsAndCannotBeOrderedTwice() throws Exception {
        Vehicle vehicle = new Vehicle();
        vehicle.setLicense_plate_num("京A12345");
        Vehicle added = ApiRequests.addVehicle(new AddVehicleRequest(vehicle)).execute();
        JsonObject first = recordViolation("京A12345", "", 200, 3, now() - 10 * DAY, false);
        recordViolation("京A12345", "", 150, 2, now() - 5 * DAY, false);
        recordViolation("京A12345", "", 100, 1, now() - 3 * DAY, true);

        ViolationPaymentVehicleList before = ApiRequests.getViolationPaymentVehicles().execute();
        assertEquals(2, before.get(0).getUnhandled_violation_count());
        assertEquals(350, before.get(0).getUnhandled_violation_fine());

        ViolationTicket ticket = new ViolationTicket();
        ticket.setViolation_id(first.get("violation_id").getAsInt());
        ViolationPaymentOrder order = new ViolationPaymentOrder();
        order.setVehicle_id(added.getVehicle_id());
        order.setViolation_tickets(new ViolationTicket[]{ticket});
        // the check before ordering finds no unpaid order yet, and keeps nothing
        assertEquals(0, ((UnPaidViolationInfo) ApiRequests.submitNonpayViolation(order).execute()).getNonpay_order_count());
        ApiRequests.createViolationPaymentOrder(order, false, false).execute();
        UnPaidViolationInfo unpaid = ApiRequests.getNonpayViolations().execute();
        assertEquals(1, unpaid.getNonpay_order_count());
        assertEquals(200, unpaid.getViolation_fines());
        assertEquals(3, unpaid.getViolation_points());

        ViolationPaymentVehicleList after = ApiRequests.getViolationPaymentVehicles().execute();
        assertEquals(1, after.get(0).getUnhandled_violation_count());
        try {
            ApiRequests.submitNonpayViolation(order).execute();
            fail("a ticket already in an order was ordered again");
        } catch (APIException e) {
            assertEquals(4002, e.getError().code);
        }
    }

    @Test
    public void ticketVerifiesOnlyWithItsVehicleAndIsPaidForOnce() throws Exception {
        JsonObject record = new JsonObject();
        record.addProperty("ticket_no", "110105123456789");
        record.addProperty("license_plate_num", "京A12345");
        record.addProperty("engine_num", "EA888123456");
        record.addProperty("ticket_fine", 200);
        host.store().insert(ViolationRoutes.TICKETS, "ticket_id", record);

        TicketNumberVerify verify = new TicketNumberVerify();
        verify.setTicketNo("110105123456789");
        verify.setCityId(1);
        verify.setLicensePlateNum("京A12345");
        verify.setEngineNum("999999");
        try {
            ApiRequests.verifyTicketNumber(verify).execute();
            fail("a ticket verified with another vehicle's engine number");
        } catch (APIException e) {
            assertEquals(5003, e.getError().code);
        }
        verify.setEngineNum("123456");
        ApiRequests.verifyTicketNumber(verify).execute();

        TicketModel order = new TicketModel();
        order.setOriginTicketNo("110105123456789");
        order.setCityID(1);
        order.setServiceFee(15);
        TicketPaymentOrder created = (TicketPaymentOrder) ApiRequests.createTicketPaymentOrder(order, TicketPaymentOrder.class).execute();
        assertEquals(215, created.getTotal_fee(), 0.001);
        DirectPaymentTicketOrder status = (DirectPaymentTicketOrder) ApiRequests.getTicketOrder(created.getOrder_id()).execute();
        assertEquals(PaymentStatus.NEW, status.getPayment_status());
        try {
            ApiRequests.createTicketPaymentOrder(order, TicketPaymentOrder.class).execute();
            fail("the same ticket was ordered twice");
        } catch (APIException e) {
            assertEquals(5002, e.getError().code);
        }
    }

    @Test
    public void lotteryNumberWinsWhenADrawOfItsCityHoldsIt() throws Exception {
        JsonObject city = new JsonObject();
        city.addProperty("city_id", 1);
        city.addProperty("city_name", "北京");
        host.store().insert(ViolationRoutes.ROLL_CITIES, "city_id", city);

        UserRollNumList list = ApiRequests.submitRollNum("5821102345678", 1, "小客车").execute();
        assertEquals(1, list.getRoll_nums().length);
        assertEquals(0, list.getRoll_nums()[0].getRoll_status());

        long publish = now() + 60;
        for (String code : new String[]{"5821100000001", "5821102345678"}) {
            JsonObject draw = new JsonObject();
            draw.addProperty("city_id", 1);
            draw.addProperty("roll_code", code);
            draw.addProperty("publish_date", publish);
            host.store().insert(ViolationRoutes.ROLL_DRAWS, "draw_id", draw);
        }
        UserRollNum number = ((UserRollNumList) ApiRequests.getRollNums(1).execute()).getRoll_nums()[0];
        assertEquals(1, number.getRoll_status());
        assertEquals(publish, number.getLuck_roll_date());
        assertEquals(1, number.getTotal_count());

        try {
            ApiRequests.submitRollNum("5821102345678", 1, "").execute();
            fail("the same code was added twice");
        } catch (APIException e) {
            assertEquals(1282, e.getError().code);
        }
    }

    @Test
    public void recallByVinMatchesTheCampaignOfItsPrefix() throws Exception {
        JsonObject campaign = new JsonObject();
        campaign.addProperty("brand_id", 7);
        campaign.addProperty("vin_prefix", "LSVAB2");
        campaign.addProperty("title", "召回部分车辆更换燃油泵");
        host.store().insert(ViolationRoutes.RECALLS, "recall_id", campaign);

        ReCallResult hit = ApiRequests.checkRecallByVin("LSVAB2BR5EN123456", 0).execute();
        assertTrue(hit.is_recall());
        assertEquals("召回部分车辆更换燃油泵", hit.getDetail().getTitle());

        ReCallResult miss = ApiRequests.checkRecallByVin("LFV2A21K7D4123456", 0).execute();
        assertFalse(miss.is_recall());
    }
}
