-- Stand-in for the host program that loads the plug-in (the host cannot be had): the host's
-- tables, only with the columns that the plug-in reads or writes. The launcher runs each
-- statement on start.
CREATE TABLE IF NOT EXISTS `clie_forn` (
  `codice` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `ragione_sociale` VARCHAR(100) NULL,
  `paese` VARCHAR(5) NULL,
  `iva_standard` VARCHAR(10) NULL,
  `codice_listino` VARCHAR(10) NULL,
  `sconto1r` DECIMAL(5,2) NULL,
  `sconto2r` DECIMAL(5,2) NULL,
  `agente` INT NULL,
  `pagamento` VARCHAR(35) NULL,
  `giorno_pagamento` TINYINT NULL,
  `note_fatt` TEXT NULL,
  `modalita_consegna` VARCHAR(100) NULL,
  `modalita_scarico` VARCHAR(100) NULL,
  `note_consegna` TEXT NULL,
  `split_payment` CHAR(1) NULL,
  `banca_abi` VARCHAR(5) NULL,
  `banca_cab` VARCHAR(5) NULL,
  `banca_cc` VARCHAR(35) NULL,
  `banca_cc_iban` VARCHAR(35) NULL,
  `xmlpa_flag_pa` CHAR(1) NULL,
  `xmlpa_codice_dest` VARCHAR(7) NULL,
  `xmlpa_codice_ufficio` VARCHAR(20) NULL,
  `xmlpa_riferimento` VARCHAR(100) NULL,
  `email_pec` VARCHAR(100) NULL,
  `provvigione_predefinita_fornitore` DECIMAL(5,2) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `clie_forn_dest` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `codice_cliente` INT NULL,
  `ragione_sociale` VARCHAR(100) NULL,
  `indirizzo` VARCHAR(100) NULL,
  `cap` VARCHAR(10) NULL,
  `localita` VARCHAR(100) NULL,
  `provincia` VARCHAR(5) NULL,
  `telefono` VARCHAR(30) NULL,
  `cellulare` VARCHAR(30) NULL,
  `paese` VARCHAR(5) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `articoli` (
  `codice` VARCHAR(20) NOT NULL PRIMARY KEY,
  `descrizione` TEXT NULL,
  `descrizione_en` TEXT NULL,
  `um` CHAR(3) NULL,
  `um_en` CHAR(3) NULL,
  `iva` VARCHAR(10) NULL,
  `codice_a_barre` VARCHAR(50) NULL,
  `servizio` CHAR(1) NULL,
  `non_applicare_percentuale` CHAR(1) NULL,
  `is_descrizione` CHAR(1) NOT NULL DEFAULT 'N',
  `codice_fornitore` VARCHAR(50) NULL,
  `fornitore` INT NULL,
  `produttore_id` INT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `tipi_listino` (
  `codice` VARCHAR(10) NOT NULL PRIMARY KEY,
  `descrizione` VARCHAR(100) NULL,
  `ricarico_flag` CHAR(1) NULL,
  `ricarico_perc` DECIMAL(5,2) NULL,
  `ricarico_listino` VARCHAR(10) NULL,
  `prezzi_ivati` CHAR(1) NOT NULL DEFAULT 'N'
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `articoli_prezzi` (
  `articolo` VARCHAR(20) NOT NULL,
  `listino` VARCHAR(10) NOT NULL,
  `prezzo` DECIMAL(15,5) NULL,
  `sconto1` DECIMAL(5,2) NOT NULL DEFAULT 0,
  `sconto2` DECIMAL(5,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (`articolo`, `listino`)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `codici_iva` (
  `codice` VARCHAR(10) NOT NULL PRIMARY KEY,
  `descrizione` VARCHAR(100) NULL,
  `percentuale` DECIMAL(5,2) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `pagamenti` (
  `codice` VARCHAR(35) NOT NULL PRIMARY KEY,
  `flag_richiedi_giorno` CHAR(1) NULL,
  `note_su_documenti` TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `dati_azienda` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `listino_base` VARCHAR(10) NULL,
  `iva_standard` VARCHAR(10) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `righ_fatt` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `id_padre` INT NULL,
  `serie` VARCHAR(5) NULL,
  `numero` INT NULL,
  `anno` INT NULL,
  `riga` INT NULL,
  `codice_articolo` VARCHAR(20) NULL,
  `descrizione` LONGTEXT NULL,
  `um` CHAR(3) NULL,
  `quantita` DECIMAL(15,5) NULL,
  `prezzo` DECIMAL(15,5) NULL,
  `prezzo_ivato` DECIMAL(15,5) NULL,
  `iva` CHAR(3) NULL,
  `sconto1` DECIMAL(5,2) NULL,
  `sconto2` DECIMAL(5,2) NULL,
  `totale_ivato` DECIMAL(15,5) NULL,
  `totale_imponibile` DECIMAL(15,5) NULL,
  `prezzo_netto_unitario` DECIMAL(15,5) NULL,
  `totale_imponibile_netto` DECIMAL(15,5) NULL,
  `totale_iva_netto` DECIMAL(15,5) NULL,
  `totale_ivato_netto` DECIMAL(15,5) NULL,
  `prezzo_ivato_netto_unitario` DECIMAL(15,5) NULL,
  `prezzo_netto_totale` DECIMAL(15,5) NULL,
  `prezzo_ivato_netto_totale` DECIMAL(15,5) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `test_ddt` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `serie` VARCHAR(5) NOT NULL DEFAULT '',
  `numero` INT NULL,
  `anno` INT NULL,
  `data` DATE NULL,
  `banca_abi` VARCHAR(5) NULL,
  `banca_cab` VARCHAR(5) NULL,
  `banca_cc` VARCHAR(35) NULL,
  `banca_iban` VARCHAR(35) NULL,
  `pagamento` VARCHAR(35) NULL,
  `giorno_pagamento` TINYINT NULL,
  `note` LONGTEXT NULL,
  `note_pagamento` TEXT NULL,
  `prezzi_ivati` CHAR(1) NULL,
  `sconto1` DECIMAL(5,2) NULL,
  `sconto2` DECIMAL(5,2) NULL,
  `sconto3` DECIMAL(5,2) NULL,
  `spese_incasso` DECIMAL(15,5) NULL,
  `spese_trasporto` DECIMAL(15,5) NULL,
  `deposito` INT NULL,
  `totale_da_pagare_finale` DECIMAL(15,5) NULL,
  `totale_imponibile_pre_sconto` DECIMAL(15,5) NULL,
  `totale_ivato_pre_sconto` DECIMAL(15,5) NULL,
  `cliente` INT NULL,
  `id_cliente_destinazione` INT NULL,
  `dest_ragione_sociale` VARCHAR(100) NULL,
  `dest_indirizzo` VARCHAR(100) NULL,
  `dest_cap` VARCHAR(10) NULL,
  `dest_localita` VARCHAR(100) NULL,
  `dest_provincia` VARCHAR(5) NULL,
  `dest_telefono` VARCHAR(30) NULL,
  `dest_cellulare` VARCHAR(30) NULL,
  `dest_paese` VARCHAR(5) NULL,
  `totale_imponibile` DECIMAL(15,5) NULL,
  `totale_iva` DECIMAL(15,5) NULL,
  `totale` DECIMAL(15,5) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `test_fatt` LIKE `test_ddt`;

ALTER TABLE `test_fatt`
  ADD COLUMN IF NOT EXISTS `tipo_fattura` TINYINT NULL,
  ADD COLUMN IF NOT EXISTS `totale_da_pagare` DECIMAL(15,5) NULL,
  ADD COLUMN IF NOT EXISTS `totale_ritenuta` DECIMAL(15,5) NULL,
  ADD COLUMN IF NOT EXISTS `totaleRivalsa` DECIMAL(15,5) NULL;

CREATE TABLE IF NOT EXISTS `test_fatt_acquisto` LIKE `test_fatt`;

ALTER TABLE `test_fatt_acquisto`
  CHANGE COLUMN IF EXISTS `cliente` `fornitore` INT NULL,
  CHANGE COLUMN IF EXISTS `totale_imponibile` `imponibile` DECIMAL(15,5) NULL,
  CHANGE COLUMN IF EXISTS `totale_iva` `iva` DECIMAL(15,5) NULL,
  CHANGE COLUMN IF EXISTS `totale` `importo` DECIMAL(15,5) NULL,
  DROP COLUMN IF EXISTS `id_cliente_destinazione`,
  DROP COLUMN IF EXISTS `dest_ragione_sociale`,
  DROP COLUMN IF EXISTS `dest_indirizzo`,
  DROP COLUMN IF EXISTS `dest_cap`,
  DROP COLUMN IF EXISTS `dest_localita`,
  DROP COLUMN IF EXISTS `dest_provincia`,
  DROP COLUMN IF EXISTS `dest_telefono`,
  DROP COLUMN IF EXISTS `dest_cellulare`,
  DROP COLUMN IF EXISTS `dest_paese`;

CREATE TABLE IF NOT EXISTS `test_ordi` LIKE `test_ddt`;

CREATE TABLE IF NOT EXISTS `test_ddt_acquisto` LIKE `test_ddt`;

ALTER TABLE `test_ddt_acquisto`
  CHANGE COLUMN IF EXISTS `cliente` `fornitore` INT NULL,
  CHANGE COLUMN IF EXISTS `id_cliente_destinazione` `id_fornitore_destinazione` INT NULL;

CREATE TABLE IF NOT EXISTS `test_ordi_acquisto` LIKE `test_ddt_acquisto`;

CREATE TABLE IF NOT EXISTS `righ_ddt` LIKE `righ_fatt`;

CREATE TABLE IF NOT EXISTS `righ_ddt_acquisto` LIKE `righ_fatt`;

CREATE TABLE IF NOT EXISTS `righ_ordi` LIKE `righ_fatt`;

CREATE TABLE IF NOT EXISTS `righ_ordi_acquisto` LIKE `righ_fatt`;

CREATE TABLE IF NOT EXISTS `righ_fatt_acquisto` LIKE `righ_fatt`;

CREATE TABLE IF NOT EXISTS `test_fatt_xmlpa` (
  `id_fattura` INT NOT NULL PRIMARY KEY,
  `split_payment` CHAR(1) NULL,
  `dt_codice_ufficio` VARCHAR(20) NULL,
  `dt_codice_dest` VARCHAR(7) NULL,
  `cp_rif_amministrazione` VARCHAR(100) NULL,
  `dt_pec_dest` VARCHAR(100) NULL,
  `flag_pa` CHAR(1) NULL
) ENGINE=InnoDB;
