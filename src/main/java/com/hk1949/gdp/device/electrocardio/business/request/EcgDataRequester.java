/*
 * Provides electrocardiogram record operations in two groups: local ones that run a storage task
 * through asyncBusinessRequester.customerStorage, and remote ones that post JSON through
 * asyncBusinessRequester.postViaHttp. Each local task touches the raw-data file through
 * EcgFileHelper or FileStorage and the database through EcgDBStorage. It then returns a TaskResult
 * whose success flag, payload bytes and exception decide which listener callback fires. Successful
 * payloads are JSON written with dataParser.toDataStr and rebuilt on the success path with
 * dataParser.asyncParseObject into the expected generic type. Every public method returns the
 * String from the requester call and reports its outcome through the listener it was given.
 */
package com.hk1949.gdp.device.electrocardio.business.request;

import android.content.Context;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.baselib.file.FileStorage;
import com.hk1949.gdp.device.electrocardio.business.response.OnDeleteRecordListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnEcgSaveBatchedListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnGetEcgMeasureRecordDetailListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnGetLastMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnQueryEcgMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnQueryRecordFromRomoteListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnSaveMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.gdp.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.net.EcgUrl;
import com.hk1949.gdp.global.business.request.impl.AsyncBusinessRequester;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcgDataRequester extends BusinessRequester {

    /**
     * 保存心电数据到数据库和文件系统
     *
     * @param context
     * @param ecgMeasureRecord
     * @param onSaveMeasureRecordListener
     * @return
     */
    public String SaveMeasureRecord(final Context context, final EcgMeasureRecord ecgMeasureRecord, final OnSaveMeasureRecordListener
            onSaveMeasureRecordListener) {
        // The file is written before the database row, so a failed file write leaves the database
        // untouched and no row is created for data that was never stored.
        return asyncBusinessRequester.customerStorage(new AsyncBusinessRequester.Task() {
            @Override
            public AsyncBusinessRequester.TaskResult doInBackgroud() {
                // The target path is read from the record itself, so the raw data file path must
                // be set on the record before calling.
                boolean saveFileSuccess = EcgFileHelper.saveEcgDataBySection(ecgMeasureRecord.getRawDataFilePath(), ecgMeasureRecord);
                if (saveFileSuccess) {
                    boolean saveDbSuccess = EcgDBStorage.saveMeasureRecord(context, ecgMeasureRecord);
                    // The payload is empty on both outcomes; only the flag and the exception tell
                    // success from failure, and the exception is null when the database write
                    // succeeded.
                    return new AsyncBusinessRequester.TaskResult(saveDbSuccess, new byte[]{}, saveDbSuccess ? null : new Exception
                            ("保存心电数据到数据库失败"));
                }
                return new AsyncBusinessRequester.TaskResult(false, new byte[]{}, new Exception("保存心电原始数据到文件系统失败"));
            }
        }, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The listener gets the "message" field taken from the result string, not the
                // saved record.
                String message = dataParser.getValue(result, "message", String.class);
                onSaveMeasureRecordListener.onSaveMeasureRecordSuccess(message);
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Receives either the file-write exception or the database-write exception built
                // in the task, so the two failures differ only by their message.
                onSaveMeasureRecordListener.onSaveMeasureRecordFail(e);
            }
        });
    }

    /**
     * 删除心电数据，同时删除数据库相关数据和文件系统中的数据
     *
     * @param context
     * @param ecgMeasureRecord
     * @param onDeleteRecordListener
     * @return
     */
    public String deleteMeasureRecord(final Context context, final EcgMeasureRecord ecgMeasureRecord, final OnDeleteRecordListener
            onDeleteRecordListener) {
        return asyncBusinessRequester.customerStorage(new AsyncBusinessRequester.Task() {
            @Override
            public AsyncBusinessRequester.TaskResult doInBackgroud() {
                // Existence is checked first, and a missing file counts as deleted, so the result
                // is true without any delete call.
                boolean deleteFile = FileStorage.exists(ecgMeasureRecord.getRawDataFilePath()) ? FileStorage.delete(ecgMeasureRecord.getRawDataFilePath()) : true;
                //判断删除文件的结果，只有在删除文件成功或者在文件本身不存时才会继续删除数据库上的数据
                if (deleteFile) {
                    boolean deleteMeasureInfo = EcgDBStorage.deleteMeasureRecord(context, ecgMeasureRecord);
                    // Success needs both steps; if the row delete fails after the file was
                    // removed, the row remains but its raw file is gone.
                    return new AsyncBusinessRequester.TaskResult(deleteMeasureInfo, new byte[]{}, deleteMeasureInfo ? null : new Exception("删除心电数据失败"));
                }
                // Reached only when an existing file could not be deleted; the database row is
                // kept so it still refers to the surviving file.
                return new AsyncBusinessRequester.TaskResult(false, new byte[]{}, new Exception("删除心电原始数据失败"));
            }
        }, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The result string is ignored because deletion has nothing to report beyond
                // success.
                onDeleteRecordListener.onDeleteRecordSuccess();
            }

            @Override
            public void onBusinessFail(Exception e) {
                onDeleteRecordListener.onDeleteRecordFail(e);
            }
        });
    }

    /**
     * 查询某id的所有心电数据，不包括心电数据原始数据
     *
     * @param context
     * @param personIdNo
     * @param onQueryEcgMeasureRecordListener
     * @return
     */
    public String queryAllMeasureRecord(final Context context, final int personIdNo, final OnQueryEcgMeasureRecordListener onQueryEcgMeasureRecordListener) {
        return asyncBusinessRequester.customerStorage(new AsyncBusinessRequester.Task() {
            @Override
            public AsyncBusinessRequester.TaskResult doInBackgroud() {
                List<EcgMeasureRecord> ecgMeasureRecordList = EcgDBStorage.queryAllMeasureRecord(context, personIdNo);
                byte[] data = dataParser.toDataStr(ecgMeasureRecordList).getBytes();
                // This task has no failure branch, so a person with no records still reaches the
                // success path with a serialized empty list.
                return new AsyncBusinessRequester.TaskResult(true, data, null);
            }
        }, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The anonymous GenericTypeWrapper subclass captures List<EcgMeasureRecord> as a
                // runtime Type, which a plain class literal cannot express because generic
                // arguments are erased.
                dataParser.asyncParseObject(result, new GenericTypeWrapper<List<EcgMeasureRecord>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        List<EcgMeasureRecord> ecgMeasureRecordList = (List<EcgMeasureRecord>) object;
                        // A null parse result is replaced with an empty list so the listener gets
                        // a list it can iterate.
                        if (null == ecgMeasureRecordList) {
                            ecgMeasureRecordList = new ArrayList<>();
                        }
                        onQueryEcgMeasureRecordListener.onQueryEcgMeasureRecordSuccess(ecgMeasureRecordList);
                    }
                });

            }

            @Override
            public void onBusinessFail(Exception e) {
                // Failures arrive here only from outside the task body, since the task itself
                // always reports success.
                onQueryEcgMeasureRecordListener.onQueryEcgMeasureRecordFail(e);
            }
        });

    }

    /**
     * 查询某id下的最后一条心电数据，不包括心电数据原始数据
     *
     * @param context
     * @param personIdNo
     * @param onGetLastMeasureRecordListener
     * @return
     */
    public String queryLastMeasureRecord(final Context context, final int personIdNo, final OnGetLastMeasureRecordListener onGetLastMeasureRecordListener) {
        return asyncBusinessRequester.customerStorage(new AsyncBusinessRequester.Task() {
            @Override
            public AsyncBusinessRequester.TaskResult doInBackgroud() {
                EcgMeasureRecord ecgMeasureRecord = EcgDBStorage.queryLastMeasureRecord(context, personIdNo, true);
                if (null == ecgMeasureRecord) {
                    // Type 1 means the person has no record at all; onBusinessFail maps it to
                    // onNoLastMesaureRecord.
                    return new AsyncBusinessRequester.TaskResult(false, new byte[]{}, new QueryLastRecordException(1, "没有该id数据"));
                }
                // getEcgParts is used without a null check, so the database layer must return a
                // non-null parts list.
                if (ecgMeasureRecord.getEcgParts().isEmpty()) {
                    // Type 2 means a record exists but has no parts; the record is attached as
                    // extra so onNoPartsData can still hand it to the listener.
                    QueryLastRecordException queryLastRecordException = new QueryLastRecordException(2, "没有parts数据");
                    queryLastRecordException.setExtra(ecgMeasureRecord);
                    return new AsyncBusinessRequester.TaskResult(false, new byte[]{}, queryLastRecordException);
                }
                // Only a record with at least one part is serialized and returned as a success.
                byte[] data = dataParser.toDataStr(ecgMeasureRecord).getBytes();
                return new AsyncBusinessRequester.TaskResult(true, data, null);
            }
        }, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                dataParser.asyncParseObject(result, new GenericTypeWrapper<EcgMeasureRecord>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        EcgMeasureRecord ecgMeasureRecord = (EcgMeasureRecord) object;
                        onGetLastMeasureRecordListener.onGetLastMeasureRecordSuccess(ecgMeasureRecord);
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                // The cast expects one of the two QueryLastRecordException cases built in the
                // task; a type other than 1 or 2 reaches neither listener method.
                QueryLastRecordException queryLastRecordException = (QueryLastRecordException) e;
                if (1 == queryLastRecordException.getType()) {
                    onGetLastMeasureRecordListener.onNoLastMesaureRecord(e);
                } else if (2 == queryLastRecordException.getType()) {
                    onGetLastMeasureRecordListener.onNoPartsData((EcgMeasureRecord) queryLastRecordException.getExtra(), e);
                }
            }
        });
    }


    /**
     * 查询某个心电数据的明细信息，包括原始数据
     *
     * @param context
     * @param ecgId
     * @param onGetEcgMeasureRecordDetailListener
     * @return
     */
    public String queryMeasureRecordDetail(final Context context, final String ecgId, final OnGetEcgMeasureRecordDetailListener onGetEcgMeasureRecordDetailListener) {
        return asyncBusinessRequester.customerStorage(new AsyncBusinessRequester.Task() {
            @Override
            public AsyncBusinessRequester.TaskResult doInBackgroud() {
                // The record is looked up by its own id string rather than by person, with the
                // flag passed through to the database layer.
                EcgMeasureRecord ecgMeasureRecord = EcgDBStorage.queryRecordById(context, ecgId, true);

                // The checks run in a fixed order so the exception type names the first missing
                // piece: 1 for no record, 2 for no parts, 3 for no raw file; for example, a record
                // that has parts but whose file was deleted fails with type 3.
                if (null == ecgMeasureRecord) {
                    return new AsyncBusinessRequester.TaskResult(false, new byte[]{}, new QueryEcgDetailException(1, "没有该id的数据"));
                }

                if (ecgMeasureRecord.getEcgParts().isEmpty()) {
                    return new AsyncBusinessRequester.TaskResult(false, new byte[]{}, new QueryEcgDetailException(2, "ecg parts 数据不存在"));
                }

                if (!FileStorage.exists(ecgMeasureRecord.getRawDataFilePath())) {
                    return new AsyncBusinessRequester.TaskResult(false, new byte[]{}, new QueryEcgDetailException(3, "原始数据文件不存在"));
                }
                // Raw data is read only after all three checks pass, and it is stored on the
                // record so it travels inside the serialized JSON.
                ecgMeasureRecord.setRawData(EcgFileHelper.readEcgDataBySection(ecgMeasureRecord));
                byte[] data = dataParser.toDataStr(ecgMeasureRecord).getBytes();
                return new AsyncBusinessRequester.TaskResult(true, data, null);
            }
        }, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                dataParser.asyncParseObject(result, new GenericTypeWrapper<EcgMeasureRecord>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        EcgMeasureRecord ecgMeasureRecord = (EcgMeasureRecord) object;
                        onGetEcgMeasureRecordDetailListener.onGetEcgMeasureRecordDetailSuccess(ecgMeasureRecord);
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Type 1 goes to onNoRecordOfThisId, while types 2 and 3 both go to
                // onIncompleteData, so the listener can tell missing parts from a missing file
                // only by the exception message.
                QueryEcgDetailException queryEcgDetailException = (QueryEcgDetailException) e;
                if (1 == queryEcgDetailException.getType()) {
                    onGetEcgMeasureRecordDetailListener.onNoRecordOfThisId(e);
                } else {
                    onGetEcgMeasureRecordDetailListener.onIncompleteData(e);
                }
            }
        });
    }

    /**
     * 从服务器查询测量记录
     *
     * @param api
     * @param personIdNo
     * @param startModifyTime
     * @param onQueryEcgMeasureRecordListener
     * @return
     */
    public String queryMeasureRecordFromRemote(String api, final String personIdNo, final long startModifyTime, final OnQueryEcgMeasureRecordListener
            onQueryEcgMeasureRecordListener) {
        // The request body is a flat map serialized by dataParser; startModifyTime is sent as a
        // long so the server can limit results by modification time.
        Map<String, Object> data = new HashMap<>();
        data.put("personIdNo", personIdNo);
        data.put("startModifyTime", startModifyTime);
        // Page 1 with a page size of Integer.MAX_VALUE asks the server for every match in a single
        // page, so no further pages are requested.
        data.put("pageNo", 1);
        data.put("pageCount", Integer.MAX_VALUE);
        String jsonData = dataParser.toDataStr(data);
        // The endpoint is built from api by EcgUrl.query, and the HTTP call is started right away
        // with the JSON built above.
        return asyncBusinessRequester.postViaHttp(EcgUrl.query(api), jsonData, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                dataParser.asyncParseObject(result, new GenericTypeWrapper<GenericBusinessResponse<Pager<EcgMeasureRecord>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        GenericBusinessResponse<Pager<EcgMeasureRecord>> genericBusinessResponse = (GenericBusinessResponse<Pager<EcgMeasureRecord>>) object;
                        // A null parse result and an unsuccessful response both go to the fail
                        // callback; the fixed parse-failure text is used when there is no response
                        // object to take a message from.
                        if (genericBusinessResponse != null && genericBusinessResponse.success()) {
                            Pager<EcgMeasureRecord> data = genericBusinessResponse.getData();
                            // The records come from the pager's object list, and a null list
                            // becomes empty so the listener gets a list it can iterate.
                            List<EcgMeasureRecord> ecgMeasureRecordList = data.getObjectList();
                            if (null == ecgMeasureRecordList) {
                                ecgMeasureRecordList = new ArrayList<EcgMeasureRecord>();
                            }
                            onQueryEcgMeasureRecordListener.onQueryEcgMeasureRecordSuccess(ecgMeasureRecordList);
                        } else {
                            onQueryEcgMeasureRecordListener.onQueryEcgMeasureRecordFail(getErrorException(genericBusinessResponse == null ? "解析失败" : genericBusinessResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Transport-level failures from postViaHttp land here, while failures reported by
                // the server in the response body go through the else branch above.
                onQueryEcgMeasureRecordListener.onQueryEcgMeasureRecordFail(e);
            }
        });
    }

    /**
     * 批量保存心电数据到服务器
     *
     * @param api
     * @param ecgMeasureRecordList
     * @param onEcgSaveBatchedListener
     * @return
     */
    public String saveBatched(String api, final List<EcgMeasureRecord> ecgMeasureRecordList, final OnEcgSaveBatchedListener onEcgSaveBatchedListener) {
        // The whole list is serialized into one JSON body and sent in a single request, so the
        // server receives every record at once.
        String jsonData = dataParser.toDataStr(ecgMeasureRecordList);
        return asyncBusinessRequester.postViaHttp(EcgUrl.saveBatched(api), jsonData, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                dataParser.asyncParseObject(result, new GenericTypeWrapper<GenericBusinessResponse<List<EcgMeasureRecord>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        GenericBusinessResponse<List<EcgMeasureRecord>> genericBusinessResponse = (GenericBusinessResponse<List<EcgMeasureRecord>>) object;
                        if (genericBusinessResponse != null && genericBusinessResponse.success()) {
                            // The list passed on is the one returned by the server, not the input
                            // list; this local variable shadows the parameter of the same name.
                            List<EcgMeasureRecord> ecgMeasureRecordList = genericBusinessResponse.getData();
                            if (null == ecgMeasureRecordList) {
                                ecgMeasureRecordList = new ArrayList<>();
                            }
                            onEcgSaveBatchedListener.onEcgSaveBatchedSuccess(ecgMeasureRecordList);
                        } else {
                            // As in the remote query, a missing response object and a server-side
                            // failure are both reported through onEcgSaveBatchedFail.
                            onEcgSaveBatchedListener.onEcgSaveBatchedFail(getErrorException(genericBusinessResponse == null ? "解析失败" : genericBusinessResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                onEcgSaveBatchedListener.onEcgSaveBatchedFail(e);
            }
        });
    }


    /**
     * Fetches one record from the server by id; the id is placed in the URL by EcgUrl.queryDetail,
     * so the post carries no body.
     */
    public String queryRecordDetailFromRemote(String api, final String id, final OnQueryRecordFromRomoteListener onQueryRecordFromRomoteListener) {
        return asyncBusinessRequester.postViaHttp(EcgUrl.queryDetail(api, id), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                dataParser.asyncParseObject(result, new GenericTypeWrapper<GenericBusinessResponse<EcgMeasureRecord>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        GenericBusinessResponse<EcgMeasureRecord> genericBusinessResponse = (GenericBusinessResponse<EcgMeasureRecord>) object;
                        if (genericBusinessResponse != null && genericBusinessResponse.success()) {
                            // getData is passed on without a null check, so a successful response
                            // without data reaches the listener as null.
                            EcgMeasureRecord ecgMeasureRecord = genericBusinessResponse.getData();
                            onQueryRecordFromRomoteListener.onQueryRecordFromRomoteSuccess(ecgMeasureRecord);
                        } else {
                            onQueryRecordFromRomoteListener.onQueryRecordFromRomoteFail(getErrorException(genericBusinessResponse == null ? "解析失败" : genericBusinessResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Network or request failures arrive here and are forwarded unchanged.
                onQueryRecordFromRomoteListener.onQueryRecordFromRomoteFail(e);
            }
        });
    }
}
