/*
 * Writes ONU device records and end-of-line check results into .xls workbooks with the jxl
 * library, and reads end-check workbooks back into EndCheckModel objects. Each writer opens a
 * FileOutputStream on the target path, creates one sheet named "device", writes a header row and
 * one row per record, then calls write() and close(). Checked I/O and jxl write errors are printed
 * and swallowed. saveDeviceEndMode and xls2String use the same 18-column layout, so a sheet saved
 * by the first can be parsed by the second.
 */
package com.brarero.foh_100;

import android.content.Context;
import android.text.TextUtils;

import com.brarero.foh_100.ui.check.EndCheckModel;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.FileManagerUtils;
import com.brarero.sdk.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelUtil {

    /**保存设备列表至根目录下的XLS文件*/
    public static void saveDevice(Context context, List<UserInfo> infos) {

        // The file goes in the app's root folder with a timestamped name from
        // TimeUtil.getFileName(). If two calls produce the same name, the later call truncates and
        // overwrites the earlier file.
        String path = FileManagerUtils.getOurFileRootPath() + File.separator + "FPON-100 " + TimeUtil.getFileName() + ".xls";
        WritableWorkbook wwb = null;
        try {
            // A missing root folder raises FileNotFoundException, which the first catch handles.
            // No file is written and, since the method returns void, the caller is not told.
            FileOutputStream outputStream = new FileOutputStream(path);
            wwb = Workbook.createWorkbook(outputStream);// 创建一个excel文件
            WritableSheet sheet = wwb.createSheet("device", 0);// 创建一个工作表
            Label label;
            // There are ten header columns. Each index here must match the column number used for
            // the same field in the data rows below.
            String[] titles = new String[10];
            titles[0] = context.getResources().getString(R.string.xls_no);
            titles[1] = "LOID";
            titles[2] = "SN";
            titles[3] = "PASSWORD";
            titles[4] = "MAC";
            titles[5] = "1490nm";
            titles[6] = "1310nm";
            titles[7] = context.getResources().getString(R.string.xls_pppoe_account);
            titles[8] = context.getResources().getString(R.string.xls_pppoe_account);
            titles[9] = context.getResources().getString(R.string.xls_pppoe_account);

            // The header goes in row 0. The jxl Label arguments are (column, row, text).
            for (int i = 0; i < titles.length; i++) {
                label = new Label(i, 0, titles[i]);
                sheet.addCell(label);
            }
            // Record i goes to row i + 1, and column 0 holds its 1-based number. For example, the
            // third record (i = 2) lands in row 3 with number "3".
            for (int i = 0; i < infos.size(); i++) {
                UserInfo item = infos.get(i);
                // 拼写要写入EXCEL的内容
                Label l = new Label(0, i + 1, i + 1 + "");
                Label l1 = new Label(1, i + 1, item.loid);
                Label l2 = new Label(2, i + 1, item.sn);
                Label l3 = new Label(3, i + 1, item.password);
                Label l4 = new Label(4, i + 1, item.mac);
                // The ONU receive power goes under the 1490nm header and the OLT receive power
                // under the 1310nm header.
                Label l5 = new Label(5, i + 1, item.onurxpwr);  //1490
                Label l6 = new Label(6, i + 1, item.oltrxpwr);  //1310
                Label l7;
                Label l8;
                Label l9;
                // pppoeAccounts needs at least three entries. Otherwise
                // ArrayIndexOutOfBoundsException is thrown, none of the catch clauses handle it,
                // and it reaches the caller.
                if (com.brarero.sdk.Const.secrecy) {
                    l7 = new Label(7, i + 1, item.pppoeAccounts[0]);
                    l8 = new Label(8, i + 1, item.pppoeAccounts[1]);
                    l9 = new Label(9, i + 1, item.pppoeAccounts[2]);
                } else {
                    l7 = new Label(7, i + 1, item.pppoeAccounts[0]);
                    l8 = new Label(8, i + 1, item.pppoeAccounts[1]);
                    l9 = new Label(9, i + 1, item.pppoeAccounts[2]);
                }
                // 将定义好的单元格添加到工作表中
                sheet.addCell(l);
                sheet.addCell(l1);
                sheet.addCell(l2);
                sheet.addCell(l3);
                sheet.addCell(l4);
                sheet.addCell(l5);
                sheet.addCell(l6);
                sheet.addCell(l7);
                sheet.addCell(l8);
                sheet.addCell(l9);
            }
            // Nothing reaches the file until write() runs, and close() must follow it to finish
            // the workbook.
            wwb.write();
            wwb.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存导出的数据至XLS文件
     */
    public static void saveDevice(Context context, String sourcePath, List<UserInfo> infos, String model, String olt, String pon) {
        // Overwrites sourcePath. Row 0 holds the headers, row 1 is a guidance row, and the data
        // starts at row 2.
        try {
            File file = new File(sourcePath);
            // Takes the file name without its last extension, so "line7.xls" gives "line7". If the
            // name has no dot, lastIndexOf returns -1 and substring throws an exception that none
            // of the catch clauses handle.
            String date = file.getName().substring(0, file.getName().lastIndexOf("."));
            file.getParentFile().getName();
            // FileOutputStream truncates any existing file at this path before the new workbook is
            // written.
            WritableWorkbook wwb = Workbook.createWorkbook(new FileOutputStream(file));
            WritableSheet sheet = wwb.createSheet("device", 0);// 创建一个工作表
            Label label;
            // There are fourteen header columns, and the two power columns share one title. Row 1
            // below tells them apart by wavelength.
            String[] titles = new String[14];
            titles[0] =  context.getResources().getString(R.string.xls_spec_name);
            titles[1] =  context.getResources().getString(R.string.xls_spec_model);
            titles[2] = "SN";
            titles[3] =  context.getResources().getString(R.string.xls_spec_three);
            titles[4] = "209";
            titles[5] =  context.getResources().getString(R.string.xls_spec_sec);
            titles[6] = "OLT";
            titles[7] = "PON";
            titles[8] =  context.getResources().getString(R.string.xls_pppoe_account);
            titles[9] =  context.getResources().getString(R.string.xls_pppoe_account);
            titles[10] =  context.getResources().getString(R.string.xls_pppoe_account);
            titles[11] =  context.getResources().getString(R.string.xls_power);
            titles[12] =  context.getResources().getString(R.string.xls_power);
            titles[13] = "Loid";

            for (int i = 0; i < titles.length; i++) {
                label = new Label(i, 0, titles[i]);
                sheet.addCell(label);
            }
            // Row 1 tells the reader where each column's value comes from, using resource strings,
            // and names the wavelength for columns 11 and 12.
            label = new Label(0, 1, context.getResources().getString(R.string.xls_209_provides));
            Label l0 = new Label(1, 1, context.getResources().getString(R.string.xls_sys_provides));
            Label l1 = new Label(2, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label l2 = new Label(3, 1, context.getResources().getString(R.string.xls_test_write));
            Label l3 = new Label(4, 1, context.getResources().getString(R.string.xls_test_write));
            Label l4 = new Label(5, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label l5 = new Label(6, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label l6 = new Label(7, 1, context.getResources().getString(R.string.xls_fill_manually));
            Label l7 = new Label(8, 1, context.getResources().getString(R.string.xls_test_write));
            Label l8 = new Label(9, 1, context.getResources().getString(R.string.xls_test_write));
            Label l9 = new Label(10, 1, context.getResources().getString(R.string.xls_test_write));
            Label l10 = new Label(11, 1, "1490nm");
            Label l11 = new Label(12, 1, "1310nm");
            Label l12 = new Label(13, 1, context.getResources().getString(R.string.xls_test_write));
            sheet.addCell(label);
            sheet.addCell(l0);
            sheet.addCell(l1);
            sheet.addCell(l2);
            sheet.addCell(l3);
            sheet.addCell(l4);
            sheet.addCell(l5);
            sheet.addCell(l6);
            sheet.addCell(l7);
            sheet.addCell(l8);
            sheet.addCell(l9);
            sheet.addCell(l10);
            sheet.addCell(l11);
            sheet.addCell(l12);
            // The record at infos index i - 2 goes to row i, so the first record lands in row 2,
            // under the guidance row.
            for (int i = 2; i < infos.size() + 2; i++) {
                UserInfo item = infos.get(i - 2);
                // 拼写要写入EXCEL的内容
                Label l = new Label(0, i, date);
                l0 = new Label(1, i, model);
                l1 = new Label(2, i, item.sn);
                // Data rows put no cell in column 3, so it stays blank. The password goes to
                // column 4, under the "209" header.
                l3 = new Label(4, i, item.password);
                // A port number "5" becomes "OUT/5". A null or empty number leaves the cell empty.
                String portIndex = TextUtils.isEmpty(item.number) ? "" : "OUT/" + item.number;
                l4 = new Label(5, i, portIndex);
                l5 = new Label(6, i, olt);
                l6 = new Label(7, i, pon);
                if (com.brarero.sdk.Const.secrecy) {
                    l7 = new Label(8, i, item.pppoeAccounts[0]);
                    l8 = new Label(9, i, item.pppoeAccounts[1]);
                    l9 = new Label(10, i, item.pppoeAccounts[2]);
                } else {
                    l7 = new Label(8, i, item.pppoeAccounts[0]);
                    l8 = new Label(9, i, item.pppoeAccounts[1]);
                    l9 = new Label(10, i, item.pppoeAccounts[2]);
                }
                l10 = new Label(11, i, item.onurxpwr);
                l11 = new Label(12, i, item.oltrxpwr);
                l12 = new Label(13, i, item.loid);
                // 将定义好的单元格添加到工作表中
                sheet.addCell(l);
                sheet.addCell(l3);
                sheet.addCell(l4);
                sheet.addCell(l0);
                sheet.addCell(l1);
                sheet.addCell(l5);
                sheet.addCell(l6);
                sheet.addCell(l7);
                sheet.addCell(l8);
                sheet.addCell(l9);
                sheet.addCell(l10);
                sheet.addCell(l11);
                sheet.addCell(l12);
            }
            // The workbook must be written before it is closed, or the file stays incomplete.
            wwb.write();
            wwb.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存末端检查结果至XLS文件
     */
    public static boolean saveDeviceEndMode(Context context, String sourcePath, List<EndCheckModel> infos, String model, String olt, String pon,boolean snHex) {
        // Returns true only after the workbook has been written and closed. Any caught I/O or
        // write error falls through to the final return false.
        try {
            File file = new File(sourcePath);
            // Same base-name rule as in saveDevice: "line7.xls" gives "line7", and a name with no
            // dot throws.
            String date = file.getName().substring(0, file.getName().lastIndexOf("."));
            file.getParentFile().getName();
            WritableWorkbook wwb = Workbook.createWorkbook(new FileOutputStream(file));
            WritableSheet sheet = wwb.createSheet("device", 0);// 创建一个工作表
            Label label;
            // The eighteen column indexes here are the ones xls2String reads back, so the two
            // methods must change together.
            String[] titles = new String[18];
            titles[0] =  context.getResources().getString(R.string.xls_spec_name);
            titles[1] =  context.getResources().getString(R.string.xls_spec_model);
            titles[2] =  context.getResources().getString(R.string.xls_spec_sec);
            titles[3] = "Status";
            titles[4] = "Detail";
            titles[5] = "OLT";
            titles[6] = "PON ID";
            titles[7] = "SN";
            titles[8] = "Password";
            titles[9] = "Loid";
            titles[10] =  context.getResources().getString(R.string.xls_pppoe_account);
            titles[11] =  context.getResources().getString(R.string.xls_pppoe_account);
            titles[12] =  context.getResources().getString(R.string.xls_pppoe_account);
            titles[13] = "1490nm";
            titles[14] = "1310nm";
            titles[15] = "Longitude";
            titles[16] = "Latitude";
            titles[17] = "DateTime";

            for (int i = 0; i < titles.length; i++) {
                label = new Label(i, 0, titles[i]);
                sheet.addCell(label);
            }
            // Record i - 1 goes to row i, right under the header. That header contains "1490nm",
            // which is how xls2String knows to start reading at row 1.
            for (int i = 1; i < infos.size() + 1; i++) {
                EndCheckModel endCheckModel = infos.get(i - 1);
                UserInfo item = endCheckModel.userInfo;
                // 有ONU信息时写入ONU相关列
                {
                    Label l;
                    // Columns 7 to 14 are written only when the record has a UserInfo. Otherwise
                    // those cells stay empty, and on reading a non-ONU status leaves userInfo
                    // null.
                    if (item != null) {
                        // snHex chooses whether the SN is converted by CommandUtil.snToHexFormat
                        // or written as stored.
                        if(snHex) {
                            l = new Label(7, i, CommandUtil.snToHexFormat(item.sn));
                        }else{
                            l = new Label(7, i, item.sn);
                        }
                        Label l3 = new Label(8, i, item.password);
                        Label l7;
                        Label l8;
                        Label l9;
                        if (com.brarero.sdk.Const.secrecy) {
                            l7 = new Label(10, i, item.pppoeAccounts[ 0 ]);
                            l8 = new Label(11, i, item.pppoeAccounts[ 1 ]);
                            l9 = new Label(12, i, item.pppoeAccounts[ 2 ]);
                        } else {
                            l7 = new Label(10, i, item.pppoeAccounts[ 0 ]);
                            l8 = new Label(11, i, item.pppoeAccounts[ 1 ]);
                            l9 = new Label(12, i, item.pppoeAccounts[ 2 ]);
                        }
                        // This changes the caller's model: null or empty power values are replaced
                        // with "--" and stay that way after the call. The cell reads
                        // "before/after", so a null before and an after of "-18.5" give
                        // "--/-18.5".
                        if (endCheckModel.before1490 == null || "".equals(endCheckModel.before1490)) {
                            endCheckModel.before1490 = "--";
                        }
                        String a = endCheckModel.before1490 + "/";
                        if (endCheckModel.after1490 == null || "".equals(endCheckModel.after1490)) {
                            endCheckModel.after1490 = "--";
                        }
                        a = a + endCheckModel.after1490;
                        Label l10 = new Label(13, i, a);

                        if (endCheckModel.before1310 == null || "".equals(endCheckModel.before1310)) {
                            endCheckModel.before1310 = "--";
                        }
                        // The 1310 pair follows the same rule and goes to column 14.
                        a = endCheckModel.before1310 + "/";
                        if (endCheckModel.after1310 == null || "".equals(endCheckModel.after1310)) {
                            endCheckModel.after1310 = "--";
                        }
                        a = a + endCheckModel.after1310;
                        Label l11 = new Label(14, i, a);

                        Label l12 = new Label(9, i, item.loid);
                        // 将定义好的单元格添加到工作表中
                        sheet.addCell(l3);
                        sheet.addCell(l);
                        sheet.addCell(l7);
                        sheet.addCell(l8);
                        sheet.addCell(l9);
                        sheet.addCell(l10);
                        sheet.addCell(l11);
                        sheet.addCell(l12);
                    }
                }
                // These columns are written for every record, whether or not it has ONU data.
                Label l = new Label(0, i, date);
                Label l0 = new Label(1, i, model);
                String portIndex = "";
                // portIndex is numeric (xls2String assigns it an int), so portIndex + "" is never
                // empty. Column 2 therefore always gets "OUT/" plus the number, for example 3
                // gives "OUT/3".
                if (!TextUtils.isEmpty(endCheckModel.portIndex + "")) {
                    portIndex = "OUT/" + endCheckModel.portIndex;
                }
                Label l1 = new Label(2, i, portIndex);
                Label l4 = new Label(5, i, olt);
                Label l5 = new Label(6, i, pon);
                Label l2 = new Label(3, i, endCheckModel.statusCheckStr);
                Label l3 = new Label(4, i, endCheckModel.statusDetail);
                // Longitude, latitude and timestamp are copied as the strings stored on the model.
                Label l7 = new Label(15, i, endCheckModel.longitude);
                Label l8 = new Label(16, i, endCheckModel.latitude);
                Label l9 = new Label(17, i, endCheckModel.timestarp);
                // 将定义好的单元格添加到工作表中
                sheet.addCell(l);
                sheet.addCell(l1);
                sheet.addCell(l0);
                sheet.addCell(l4);
                sheet.addCell(l5);
                sheet.addCell(l2);
                sheet.addCell(l3);
                sheet.addCell(l7);
                sheet.addCell(l8);
                sheet.addCell(l9);
            }
            wwb.write();
            wwb.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
        // Reached only when one of the catch clauses above has run.
        return false;
    }

    /**
     * Reads the first sheet of an .xls file into EndCheckModel objects, the reverse of
     * saveDeviceEndMode. It never returns null. Any exception stops parsing, and the rows read so
     * far (possibly none) are returned.
     */
    public static List<EndCheckModel> xls2String(File file) {
        List<EndCheckModel> endCheckModelList = new ArrayList<>();
        FileInputStream fs = null;
        Workbook book = null;
        try {
            fs = new FileInputStream(file);

            // Parse errors from Workbook.getWorkbook, such as an unreadable file, are caught by
            // the generic catch below.
            book = Workbook.getWorkbook(fs);
            book.getSheets();
            Sheet sheet = book.getSheet(0);// sheetIndex
            int rows = sheet.getRows();

            // 根据标题行是否含有1490nm确定数据起始行
            Cell[] row = sheet.getRow(0);
            // startRow becomes 1 when any header cell equals "1490nm", as in a sheet written by
            // saveDeviceEndMode. Otherwise it is 2, which also skips a guidance row such as the
            // one the second saveDevice writes.
            int startRow = 0;
            for (int j = 0; j < row.length; j++) {
                if (row[ j ].getContents().equals("1490nm")) {
                    startRow = 1;
                }
            }
            if (startRow == 0) {
                startRow = 2;
            }
            for (int k = startRow; k < rows; k++) {
                // Each row needs at least 18 cells. A shorter row throws at one of the fixed
                // indexes, and the outer catch then ends the whole loop.
                Cell[] arr = sheet.getRow(k);
                EndCheckModel endCheckModel = new EndCheckModel();
                // Column 0 becomes splitterName and column 1 becomes splitterRatio.
                // saveDeviceEndMode writes the file's base name and the model argument into these
                // columns.
                endCheckModel.splitterName = arr[ 0 ].getContents();
                endCheckModel.splitterRatio = arr[ 1 ].getContents();
                endCheckModel.statusCheckStr = arr[ 3 ].getContents();
                endCheckModel.statusDetail = arr[ 4 ].getContents();
                // The status code comes from the detail column for an occupied port, and from
                // the status column otherwise.
                if ("Occupied".equals(endCheckModel.statusCheckStr)) {
                    endCheckModel.statusCheck = CommandUtil.getStateCode(arr[ 4 ].getContents());
                } else {
                    endCheckModel.statusCheck = CommandUtil.getStateCode(arr[ 3 ].getContents());
                }
                endCheckModel.oltName = arr[ 5 ].getContents();
                endCheckModel.ponName = arr[ 6 ].getContents();
                endCheckModel.longitude = arr[ 15 ].getContents();
                endCheckModel.latitude = arr[ 16 ].getContents();
                endCheckModel.timestarp = arr[ 17 ].getContents();
                UserInfo userInfo = null;
                // ONU fields are read only for status codes 1 and 2 from CommandUtil.getStateCode.
                // For any other code, userInfo stays null and columns 7 to 14 are ignored.
                if (endCheckModel.statusCheck == 1 || endCheckModel.statusCheck == 2) {
                    userInfo = new UserInfo();
                    userInfo.sn = arr[ 7 ].getContents();
                    userInfo.password = arr[ 8 ].getContents();
                    // The array has eight slots, but only the first three are filled, from columns
                    // 10 to 12.
                    userInfo.pppoeAccounts =  new String[ 8 ];
                    userInfo.pppoeAccounts[ 0 ] = arr[ 10 ].getContents();
                    userInfo.pppoeAccounts[ 1 ] = arr[ 11 ].getContents();
                    userInfo.pppoeAccounts[ 2 ] = arr[ 12 ].getContents();

                    // Splits "before/after" and turns "--" back into an empty string. Column 13
                    // lands in onurxpwr, and the after value wins when both are present. E.g.
                    // "-20/-21" gives before "-20", after "-21", and onurxpwr "-21". Split drops
                    // trailing empties, so "-20/" leaves the after value untouched.
                    if (arr[ 13 ].getContents().contains("/")) {
                        String[] array = arr[ 13 ].getContents().split("/");
                        for (int q = 0; q < array.length; q++) {
                            System.out.println(">>>>>>" + array[ q ]);
                            if (q == 0) {
                                if (array[ 0 ].contains("--")) {
                                    endCheckModel.before1490 = "";
                                } else {
                                    endCheckModel.before1490 = array[ 0 ];
                                    userInfo.onurxpwr = endCheckModel.before1490;
                                }
                            } else if (q == 1) {
                                if (array[ 1 ].contains("--")) {
                                    endCheckModel.after1490 = "";
                                } else {
                                    endCheckModel.after1490 = array[ 1 ];
                                    userInfo.onurxpwr = endCheckModel.after1490;
                                }
                            }
                        }
                    } else {
                        // With no slash, the whole cell becomes both onurxpwr and after1490, and
                        // before1490 keeps the value the new model starts with.
                        userInfo.onurxpwr = arr[ 13 ].getContents();
                        endCheckModel.after1490 = userInfo.onurxpwr;
                    }

                    // Column 14 is parsed the same way, into oltrxpwr.
                    if (arr[ 14 ].getContents().contains("/")) {
                        String[] a2 = arr[ 14 ].getContents().split("/");
                        for (int q = 0; q < a2.length; q++) {
                            System.out.println(">>>>>>" + a2[ q ]);
                            if (q == 0) {
                                if (a2[ 0 ].contains("--")) {
                                    endCheckModel.before1310 = "";
                                } else {
                                    endCheckModel.before1310 = a2[ 0 ];
                                    userInfo.oltrxpwr = endCheckModel.before1310;
                                }
                            } else if (q == 1) {
                                if (a2[ 1 ].contains("--")) {
                                    endCheckModel.after1310 = "";
                                } else {
                                    endCheckModel.after1310 = a2[ 1 ];
                                    userInfo.oltrxpwr = endCheckModel.after1310;
                                }
                            }
                        }
                    } else {
                        // As for column 13: without a slash, the whole cell becomes both oltrxpwr
                        // and after1310.
                        userInfo.oltrxpwr = arr[ 14 ].getContents();
                        endCheckModel.after1310 = userInfo.oltrxpwr;
                    }

                    // LOID is read from column 9, where saveDeviceEndMode writes it.
                    userInfo.loid = arr[ 9 ].getContents();
                }

                // The "OUT/" prefix is stripped before parsing, so "OUT/4" gives port 4. That sets
                // portIndex and userInfo.number to "4".
                String portIndex = arr[ 2 ].getContents();
                if (portIndex.contains("OUT/")) {
                    portIndex = portIndex.replace("OUT/", "");
                }
                // An empty or non-numeric port throws NumberFormatException, which is only
                // printed. portIndex keeps its default and the row is still added.
                try {
                    int portNumber = Integer.valueOf(portIndex);
                    if (userInfo != null) {
                        userInfo.number = portNumber + "";
                    }
                    endCheckModel.portIndex = portNumber;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                endCheckModel.userInfo = userInfo;
                endCheckModelList.add(endCheckModel);
            }
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the workbook and the stream whether parsing finished or
            // stopped early.
            if (book != null) {
                book.close();
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return endCheckModelList;
    }


}
