/*
 * Sends the full set of editable car details from a ModelCarInfo to the server and reports whether
 * the update succeeded. setData must be called first, because packageProtocol reads fifteen fields
 * from the model. It renames them to the server's keys; for example, plate_number becomes
 * vel_carno and VIN becomes vin_code. parseProtocol checks only code, calling the success callback
 * on 0 or the failure callback with msg or a fixed text.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updateCarDetail extends ProtocolBase {
    final static String CMD = "updateCarDetail";
    Protocol_updateCarDetailDelegate delegate;
    ModelCarInfo modelCarInfo;
    String car_id;

    public Protocol_updateCarDetail setDelete(Protocol_updateCarDetailDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * The model is held by reference and read only when packageProtocol runs, so edits made to it
     * before then are sent.
     */
    public void setData(ModelCarInfo modelCarInfo) {
        this.modelCarInfo = modelCarInfo;
    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/updateCarDetail";
    }

    @Override
    public String packageProtocol() {
        // setData must have supplied a non-null model. A null one throws NullPointerException at
        // the first field read, which the JSONException catch does not handle.
        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id", modelCarInfo.id);
            _joRequest.put("vel_carno", modelCarInfo.plate_number);
            _joRequest.put("vel_brand", modelCarInfo.vehicle_brand);
            _joRequest.put("vel_model", modelCarInfo.vel_model);
            _joRequest.put("vel_type", modelCarInfo.vel_type);
            _joRequest.put("transmission", modelCarInfo.transmission_type);
            _joRequest.put("fuel_type", modelCarInfo.fuel_type);
            // Concatenating with the empty string turns emissions into text whatever its type, so
            // discharge is always sent as a string. For example, 1.6 becomes "1.6".
            _joRequest.put("discharge", "" + modelCarInfo.emissions);
            _joRequest.put("first_mileage", modelCarInfo.initial_mileage);
            _joRequest.put("buy_date", modelCarInfo.purchase_date);
            _joRequest.put("ncheck_date", modelCarInfo.inspection_date);
            _joRequest.put("ninsure_date", modelCarInfo.insurance_date);
            _joRequest.put("vin_code", modelCarInfo.VIN);
            _joRequest.put("dev_no", modelCarInfo.dev_no);
            _joRequest.put("brand_logo", modelCarInfo.brand_logo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        if (strResponse != null) {
            try {
                JSONObject _joData = new JSONObject(strResponse);
                // getInt accepts a numeric code. 0 is success, and any other value forwards msg.
                int _code = _joData.getInt("code");
                if (_code == 0) {
                        delegate.updateCarDetailSuccess();
                } else {
                    String _error = _joData.getString("msg");
                    delegate.updateCarDetailFailed(_error);
                }
            } catch (JSONException e) {
                // An unparseable reply or one missing code or msg reports a fixed failure text.
                e.printStackTrace();
                delegate.updateCarDetailFailed("网络请求失败！");
            }
        } else {
            delegate.updateCarDetailFailed("网络请求失败！");
        }
        // Always false; the delegate carries the result.
        return false;
    }

    public interface Protocol_updateCarDetailDelegate {
        void updateCarDetailSuccess();

        void updateCarDetailFailed(String error);
    }


}
