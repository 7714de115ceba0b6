/*
 * Supplies the DataSource and JpaVendorAdapter beans that DBConfiguration autowires, picking the
 * pair by active Spring profile. Under the default profile it builds an embedded H2 database with
 * an H2 dialect. Under the cloud profile it connects to the first DataSource service bound in the
 * cloud environment with a MySQL dialect. Spring activates the default profile only when no
 * profile is set explicitly, so activating cloud switches off the H2 pair. Both adapters come from
 * the shared getOpenJpaVendorAdaptor helper, so they differ only in dialect and database type.
 */
package com.ge.predix.config;

import javax.sql.DataSource;

import org.apache.openjpa.jdbc.sql.H2Dictionary;
import org.apache.openjpa.jdbc.sql.MySQLDictionary;
import org.springframework.cloud.Cloud;
import org.springframework.cloud.CloudFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.orm.jpa.vendor.OpenJpaVendorAdapter;

/**
 * Based on the current spring profile selected this class instantiates the datasource and JPAVendor accordingly
 * 
 * 
 */
@Configuration
@Import({ DatasourceDefinition.LocalConfiguration.class, DatasourceDefinition.CloudConfiguration.class })
public class DatasourceDefinition {

    /**
     * LocalDBConfig
     * 
     * 
     */
    @Configuration
    @Profile("default")
    static class LocalConfiguration {

        /**
         * DataSource
         * 
         * @return DataSource
         */
        @Bean
        public DataSource dataSource() {
            // Builds an in-memory H2 database at startup, so its data does not survive a restart.
            return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).build();
        }

        /**
         * JpaVendorAdaptor
         * 
         * @return JpaVendorAdapter
         */
        @Bean
        public JpaVendorAdapter jpaVendorAdaptor() {
            return getOpenJpaVendorAdaptor(H2Dictionary.class.getName(), Database.H2);
        }
    }

    /**
     * CloudDBConfig
     * 
     * 
     */
    @Configuration
    @Profile("cloud")
    static class CloudConfiguration {

        /**
         * DataSource bound to the first cloud database service
         * 
         * @return DataSource
         */
        @Bean
        public DataSource dataSource() {

            CloudFactory cloudFactory = new CloudFactory();
            Cloud cloud = cloudFactory.getCloud();
            // Takes the first bound DataSource service; when none is bound, get(0) throws
            // IndexOutOfBoundsException and bean creation fails at startup.
            String serviceID = cloud.getServiceInfos(DataSource.class).get(0).getId();

            // A null connector config leaves pool and connection settings at the Spring Cloud
            // connector's defaults.
            return cloud.getServiceConnector(serviceID, DataSource.class, null);

        }

        /**
         * JpaVendorAdaptor
         * 
         * @return JpaVendorAdapter
         */
        @Bean
        public JpaVendorAdapter jpaVendorAdaptor() {
            // OpenJPA generates MySQL-dialect SQL for whichever database service was picked above.
            return getOpenJpaVendorAdaptor(MySQLDictionary.class.getName(), Database.MYSQL);
        }

    }

    // Generate DDL lets OpenJPA create or extend tables for the scanned entities at startup, and
    // show SQL logs each statement; both settings apply under both profiles.
    static JpaVendorAdapter getOpenJpaVendorAdaptor(String databasePlatform, Database database) {
        OpenJpaVendorAdapter openJpaVendorAdaptor = new OpenJpaVendorAdapter();
        openJpaVendorAdaptor.setDatabasePlatform(databasePlatform);
        openJpaVendorAdaptor.setDatabase(database);
        openJpaVendorAdaptor.setGenerateDdl(true);
        openJpaVendorAdaptor.setShowSql(true);
        return openJpaVendorAdaptor;
    }

}
