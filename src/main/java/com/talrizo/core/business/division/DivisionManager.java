/*
 * Loads a tree of administrative divisions from the bundled Cities.json asset on a background
 * queue and indexes it in lookup maps. Top-level entries are indexed as provinces and second-level
 * entries as cities, and every node that remains in the tree is indexed by code. Six-digit code
 * lookups fall back by zeroing trailing digits: the city level uses the first four digits plus
 * "00", and the province level uses the first two plus "0000". Municipalities are special-cased: a
 * province lookup can return one, and a city lookup never does. Lookups miss until the background
 * pass has filled the maps.
 */
package com.talrizo.core.business.division;

import android.content.Context;

import com.talrizo.core.bean.DivisionBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DivisionManager extends InitOnceBusiness {
   private static final DivisionManager INSTANCE = new DivisionManager();
   /**
    * Top-level list, null until the asset parses; initImpl rewrites each province's subdivisions
    * into a flattened list.
    */
   private List<DivisionBean> divisions;
   /**
    * The maps are written on the background queue while other threads may already be reading them.
    */
   private Map<String, DivisionBean> cityByCode = new ConcurrentHashMap<>();
   private Map<String, DivisionBean> cityByName = new ConcurrentHashMap<>();
   private Map<String, DivisionBean> provinceByCode = new ConcurrentHashMap<>();
   private Map<String, DivisionBean> provinceByName = new ConcurrentHashMap<>();
   /**
    * Holds every node at any depth that is reachable after flattening; it is filled last.
    */
   private Map<String, DivisionBean> divisionByCode = new ConcurrentHashMap<>();

   public static DivisionManager getInstance() {
      return INSTANCE;
   }

   /**
    * Returns null if opening, reading or parsing fails; the stream is closed in every case and
    * close errors are ignored.
    */
   private List<DivisionBean> load(Context context) {
      InputStream in = null;

      List<DivisionBean> result;
      try {
         in = context.getAssets().open("Cities.json");
         byte[] bs = FileUtil.load(in);
         result = JsonUtil.fromJsonStringToList(new String(bs, "utf-8"), DivisionBean.class);
      } catch (Exception e) {
         return null;
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (Exception e) {
            }
         }

      }

      return result;
   }

   /**
    * A depth-first walk in which a later node with the same code overwrites an earlier one; a null
    * or empty list ends that branch.
    */
   private void prepareAll(List<DivisionBean> cities) {
      if (cities != null && cities.size() > 0) {
         Iterator<DivisionBean> iterator = cities.iterator();

         while(iterator.hasNext()) {
            DivisionBean divisionBean = iterator.next();
            if (divisionBean.getCode() != null) {
               this.divisionByCode.put(divisionBean.getCode(), divisionBean);
            }
            this.prepareAll(divisionBean.getSubdivisions());
         }

      }
   }

   @Override
   protected boolean isInitialized() {
      // Turns true as soon as divisions is assigned, which happens before the maps are filled.
      return this.divisions != null;
   }

   public DivisionBean getCityByCode(String code) {
      if (code != null && code.length() != 0) {
         DivisionBean result = this.cityByCode.get(code);
         // Example: "110105" with no exact entry is retried as "110100".
         if (result == null && code.length() == 6) {
            code = code.substring(0, 4) + "00";
            result = this.cityByCode.get(code);
         }

         if (result != null) {
            return result;
         } else {
            // The possibly trimmed code falls back to the province. A municipality gives null
            // here, so it is never returned as a city, while any other province is returned in
            // place of the city.
            DivisionBean province = this.getProvinceByCode(code);
            return province != null && DivisionBean.isMunicipality(province) ? null : province;
         }
      } else {
         return null;
      }
   }

   public DivisionBean getCityByName(String cityName) {
      DivisionBean city = this.cityByName.get(cityName);
      // Unknown city names fall back to province names, so a province name returns the province.
      return city != null ? city : this.getProvinceByName(cityName);
   }

   public DivisionBean getDivisionByCode(String code) {
      return this.divisionByCode.get(code);
   }

   public List<DivisionBean> getDivisions() {
      return this.divisions;
   }

   public DivisionBean getProvinceByCode(String code) {
      if (code != null && code.length() != 0) {
         // First step: a municipality stored under the four-digit prefix plus "00" wins. Example:
         // "110105" checks "110100", and if that is not a municipality it goes on to "110000".
         if (code.length() == 6) {
            code = code.substring(0, 4) + "00";
            DivisionBean city = this.provinceByCode.get(code);
            if (DivisionBean.isMunicipality(city)) {
               return city;
            }
         }

         // Codes that are not six characters long are looked up unchanged.
         if (code.length() == 6) {
            code = code.substring(0, 2) + "0000";
         }

         return this.provinceByCode.get(code);
      } else {
         return null;
      }
   }

   public DivisionBean getProvinceByName(String provinceName) {
      return this.provinceByName.get(provinceName);
   }

   @Override
   protected void initImpl(final Context context) {
      // initImpl returns at once; the parse and indexing finish later on the background queue.
      BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
         @Override
         public void run() {
            DivisionManager.this.divisions = DivisionManager.this.load(context);
            if (DivisionManager.this.divisions != null) {
               Iterator<DivisionBean> provinceIterator = DivisionManager.this.divisions.iterator();

               // The nested loops run only once: the inner loop walks the provinces, then
               // prepareAll and return leave.
               while (true) {
                  while (true) {
                     while (provinceIterator.hasNext()) {
                        DivisionBean bean = provinceIterator.next();
                        // Every top-level entry is treated as a province, whatever its depth in
                        // the data.
                        if (bean.getName() != null) {
                           DivisionManager.this.provinceByName.put(bean.getName(), bean);
                        }

                        if (bean.getCode() != null) {
                           DivisionManager.this.provinceByCode.put(bean.getCode(), bean);
                        }

                        if (bean.getSubdivisions() != null) {
                           // Subdivisions without a formatted name are replaced by their own children.
                           List<DivisionBean> subdivisions = new ArrayList<>();
                           Iterator<DivisionBean> subdivisionIterator = bean.getSubdivisions().iterator();

                           while (subdivisionIterator.hasNext()) {
                              DivisionBean subdivision = subdivisionIterator.next();
                              if (subdivision.getFormattedName() != null && subdivision.getFormattedName().length() != 0) {
                                 subdivisions.add(subdivision);
                                 // Names and codes are indexed only if they are non-empty.
                                 if (subdivision.getName() != null && subdivision.getName().length() > 0) {
                                    DivisionManager.this.cityByName.put(subdivision.getName(), subdivision);
                                 }

                                 if (subdivision.getCode() != null && subdivision.getCode().length() > 0) {
                                    DivisionManager.this.cityByCode.put(subdivision.getCode(), subdivision);
                                 }
                              } else if (subdivision.getSubdivisions() != null && subdivision.getSubdivisions().size() > 0) {
                                 // Children of an unformatted subdivision are promoted and indexed
                                 // as cities; one with no formatted name and no children is
                                 // dropped. Example: [A formatted, B with children C and D, E
                                 // empty] becomes [A, C, D].
                                 subdivisions.addAll(subdivision.getSubdivisions());
                                 Iterator<DivisionBean> childIterator = subdivision.getSubdivisions().iterator();

                                 while (childIterator.hasNext()) {
                                    DivisionBean divisionBean = childIterator.next();
                                    if (divisionBean.getName() != null && divisionBean.getName().length() > 0) {
                                       DivisionManager.this.cityByName.put(divisionBean.getName(), divisionBean);
                                    }

                                    if (divisionBean.getCode() != null && divisionBean.getCode().length() > 0) {
                                       DivisionManager.this.cityByCode.put(divisionBean.getCode(), divisionBean);
                                    }
                                 }
                              }
                           }

                           // Replaces the list in place, so getDivisions and prepareAll see the
                           // flattened tree.
                           bean.setSubdivisions(subdivisions);
                        }
                     }

                     // Runs after flattening, so dropped intermediate nodes such as B are not in
                     // divisionByCode.
                     DivisionManager.this.prepareAll(DivisionManager.this.divisions);
                     return;
                  }
               }
            }
         }
      });
   }
}
