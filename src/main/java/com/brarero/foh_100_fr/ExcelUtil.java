/*
 * Writes lists of UserInfo device records to .xls spreadsheets with the jxl library. The first
 * method writes a plain table under the app's file root, with a timestamped name. The second
 * writes a template layout to a given path: a header row, a row of fill-in hints, then one row per
 * device. Both build one sheet named "device", add Label cells by column and row, then write and
 * close the workbook. Failures are only printed, so callers get no signal.
 */
package com.brarero.foh_100_fr;

import android.content.Context;
import android.text.TextUtils;

import com.brarero.foh_100.R;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.FileManagerUtils;
import com.brarero.sdk.util.TimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelUtil {

    /**
     * 将设备信息导出到根目录下的xls表格
     */
    public static void saveDevice(Context context, List<UserInfo> userInfoList) {
        // The name is "FPON-100 " plus the string from TimeUtil.getFileName() plus ".xls", placed
        // in the root directory from FileManagerUtils.
        String filePath = FileManagerUtils.getOurFileRootPath() + File.separator + "FPON-100 " + TimeUtil.getFileName() + ".xls";
        //创建xls表格
        try {
            // If the target cannot be opened, FileNotFoundException is caught below and no file is
            // produced.
            WritableWorkbook workbook = Workbook.createWorkbook(new FileOutputStream(filePath));
            WritableSheet sheet = workbook.createSheet("device", 0);
            //添加单元格
            String[] strings = new String[]{context.getResources().getString(R.string.xls_no), "LOID", "SN", "PASSWORD", "MAC",
                    "1490nm", "1310nm", context.getResources().getString(R.string.xls_pppoe_account)
                    , context.getResources().getString(R.string.xls_pppoe_account)
                    , context.getResources().getString(R.string.xls_pppoe_account)};
            // The header goes in row 0, because Label takes column, row, then text.
            for (int i = 0; i < strings.length; i++) {
                sheet.addCell(new Label(i, 0, strings[i]));
            }
            //execl 前10个单元格 已添加完成 ---- 开启循环 填写数据
            for (int i = 0; i < userInfoList.size(); i++) {
                //获取userInfo 设备信息
                UserInfo userInfo = userInfoList.get(i);
                //创建数据单元格对象
                Label no = new Label(0, i + 1, i + 1 + "");
                Label loid = new Label(1, i + 1, userInfo.loid);
                Label sn = new Label(2, i + 1, userInfo.sn);
                Label password = new Label(3, i + 1, userInfo.password);
                Label mac = new Label(4, i + 1, userInfo.mac);
                // Column 5 takes onurxpwr under the 1490nm header, and column 6 takes oltrxpwr
                // under 1310nm.
                Label pwr1490 = new Label(5, i + 1, userInfo.onurxpwr);
                Label pwr1310 = new Label(6, i + 1, userInfo.oltrxpwr);
                Label pc1, pc2, pc3;
                // Both branches fill columns 7 to 9 with the same three accounts. pppoeAccounts
                // must hold at least three entries, or an ArrayIndexOutOfBoundsException escapes,
                // because the catches below do not handle it.
                if (com.brarero.sdk.Const.secrecy) {
                    pc1 = new Label(7, i + 1, userInfo.pppoeAccounts[0]);
                    pc2 = new Label(8, i + 1, userInfo.pppoeAccounts[1]);
                    pc3 = new Label(9, i + 1, userInfo.pppoeAccounts[2]);
                } else {
                    pc1 = new Label(7, i + 1, userInfo.pppoeAccounts[0]);
                    pc2 = new Label(8, i + 1, userInfo.pppoeAccounts[1]);
                    pc3 = new Label(9, i + 1, userInfo.pppoeAccounts[2]);
                }
                //将单元格加入excel
                sheet.addCell(no);
                sheet.addCell(loid);
                sheet.addCell(sn);
                sheet.addCell(password);
                sheet.addCell(mac);
                sheet.addCell(pwr1490);
                sheet.addCell(pwr1310);
                sheet.addCell(pc1);
                sheet.addCell(pc2);
                sheet.addCell(pc3);
            }
            // No cell data reaches the file until write(); close() then finishes the workbook and
            // releases its stream.
            workbook.write();
            workbook.close();//关闭文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 按模板格式将设备信息导出到指定路径
     */
    public static void saveDevice(Context context, String path, List<UserInfo> userInfoList, String specType,
                                  String oltModel, String portNum) {
        String filePath = path;
        //创建xls表格
        try {
            // The path must contain a dot, because lastIndexOf returns -1 without one and
            // substring(0, -1) throws an uncaught exception. For example, "/sdcard/Batch7.xls"
            // gives "Batch7", which fills column 0 of every row.
            File file = new File(filePath);
            String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
            file.getParentFile().getName();
            // FileOutputStream truncates any existing file at this path, so earlier content is
            // replaced.
            WritableWorkbook workbook = Workbook.createWorkbook(new FileOutputStream(file));
            WritableSheet sheet = workbook.createSheet("device", 0);

            // Fourteen header columns, 0 to 13. Columns 8 to 10 share the PPPoE account title, and
            // columns 11 and 12 share the power title; the hint row below separates the two power
            // columns by wavelength.
            String[] title = new String[]{context.getResources().getString(R.string.xls_spec_name)
                    , context.getResources().getString(R.string.xls_spec_model), "SN"
                    , context.getResources().getString(R.string.xls_spec_three), "209"
                    , context.getResources().getString(R.string.xls_spec_sec), "OLT", "PON"
                    , context.getResources().getString(R.string.xls_pppoe_account)
                    , context.getResources().getString(R.string.xls_pppoe_account)
                    , context.getResources().getString(R.string.xls_pppoe_account)
                    , context.getResources().getString(R.string.xls_power)
                    , context.getResources().getString(R.string.xls_power), "Loid"};
            for (int i = 0; i < title.length; i++) {
                Label label = new Label(i, 0, title[i]);
                sheet.addCell(label);
            }

            // Row 1 holds hint text from string resources telling how each column is filled.
            // Columns 11 and 12 show "1490nm" and "1310nm" instead.
            Label label_null1 = new Label(0, 1, context.getResources().getString(R.string.xls_209_provides));
            Label label_null2 = new Label(1, 1, context.getResources().getString(R.string.xls_sys_provides));
            Label label_null3 = new Label(2, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label label_null4 = new Label(3, 1, context.getResources().getString(R.string.xls_test_write));
            Label label_null5 = new Label(4, 1, context.getResources().getString(R.string.xls_test_write));
            Label label_null6 = new Label(5, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label label_null7 = new Label(6, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label label_null8 = new Label(7, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label label_null9 = new Label(8, 1, context.getResources().getString(R.string.xls_test_write));
            Label label_null10 = new Label(9, 1, context.getResources().getString(R.string.xls_test_write));
            Label label_null11 = new Label(10, 1, context.getResources().getString(R.string.xls_test_write));
            Label label_null12 = new Label(11, 1, "1490nm");
            Label label_null13 = new Label(12, 1, "1310nm");
            Label label_null14 = new Label(13, 1, context.getResources().getString(R.string.xls_test_write));
            sheet.addCell(label_null1);
            sheet.addCell(label_null2);
            sheet.addCell(label_null3);
            sheet.addCell(label_null4);
            sheet.addCell(label_null5);
            sheet.addCell(label_null6);
            sheet.addCell(label_null7);
            sheet.addCell(label_null8);
            sheet.addCell(label_null9);
            sheet.addCell(label_null10);
            sheet.addCell(label_null11);
            sheet.addCell(label_null12);
            sheet.addCell(label_null13);
            sheet.addCell(label_null14);

            // The index is the sheet row, starting at 2 after the header and hint rows. Record i-2
            // goes on row i, so the first device lands on row 2.
            for (int i = 2; i < userInfoList.size() + 2; i++) {
                UserInfo mUserInfo = userInfoList.get(i - 2);
                // Columns 0, 1, 6 and 7 repeat the same values on every row: the file's base name,
                // specType, oltModel and portNum.
                Label label1 = new Label(0, i, fileName);
                Label label2 = new Label(1, i, specType);
                Label label3 = new Label(2, i, mUserInfo.sn);
                // No cell is created for column 3, so it stays blank and the password goes in
                // column 4.
                Label label5 = new Label(4, i, mUserInfo.password);
                // Column 5 stays empty when number is null or empty; otherwise it reads "OUT/"
                // plus the number, so "12" gives "OUT/12".
                Label label6 = new Label(5, i, TextUtils.isEmpty(mUserInfo.number) ? "" : "OUT" + "/" + mUserInfo.number);
                Label label7 = new Label(6, i, oltModel);
                Label label8 = new Label(7, i, portNum);
                Label lable9, lable10, lable11;
                // As in the first method, both branches write the same three accounts, and the
                // array needs at least three entries.
                if (com.brarero.sdk.Const.secrecy) {
                    lable9 = new Label(8, i, mUserInfo.pppoeAccounts[0]);
                    lable10 = new Label(9, i, mUserInfo.pppoeAccounts[1]);
                    lable11 = new Label(10, i, mUserInfo.pppoeAccounts[2]);
                } else {
                    lable9 = new Label(8, i, mUserInfo.pppoeAccounts[0]);
                    lable10 = new Label(9, i, mUserInfo.pppoeAccounts[1]);
                    lable11 = new Label(10, i, mUserInfo.pppoeAccounts[2]);
                }
                Label pwr1490 = new Label(11, i, mUserInfo.onurxpwr);
                Label pwr1310 = new Label(12, i, mUserInfo.oltrxpwr);
                Label label16 = new Label(13, i, mUserInfo.loid);
                //添加到excel
                sheet.addCell(label1);
                sheet.addCell(label5);
                sheet.addCell(label6);
                sheet.addCell(label2);
                sheet.addCell(label3);
                sheet.addCell(label7);
                sheet.addCell(label8);
                sheet.addCell(lable9);
                sheet.addCell(lable10);
                sheet.addCell(lable11);
                sheet.addCell(pwr1490);
                sheet.addCell(pwr1310);
                sheet.addCell(label16);
            }
            workbook.write();
            workbook.close();//关闭文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }

    }
}
